/*
 * Predicate whose body may throw checked exceptions; test rethrows any Exception from tryTest
 * wrapped in a ResultException for callers to unwrap.
 */
package net.dorlenix.error;

import java.util.function.Predicate;

@FunctionalInterface
public interface TryP<T, E extends Exception> extends Predicate<T> {

    boolean tryTest(T t) throws E;

    @Override
    default boolean test(T t) {
        try {
            return tryTest(t);
        } catch (Exception e) {
            throw new ResultException(e);
        }
    }

    static <T, E extends Exception> TryP<T, E> of(Predicate<T> f) {
        return f::test;
    }
}
