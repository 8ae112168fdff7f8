/*
 * Function whose body may throw checked exceptions; apply rethrows any Exception from tryApply
 * wrapped in a ResultException, which Result's try methods unwrap.
 */
package net.dorlenix.error;

import java.util.function.Function;

@FunctionalInterface
public interface TryF<T, R, E extends Exception> extends Function<T, R> {

    R tryApply(T t) throws E;

    @Override
    default R apply(T t) {
        try {
            return tryApply(t);
        } catch (Exception e) {
            throw new ResultException(e);
        }
    }

    static <T, R, E extends Exception> TryF<T, R, E> of(Function<T, R> f) {
        return f::apply;
    }
}
