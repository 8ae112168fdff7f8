/*
 * Supplier that may throw checked exceptions; get wraps any Exception from tryGet in a
 * ResultException, which Result.tryGet unwraps by type.
 */
package net.dorlenix.error;

import java.util.function.Supplier;

@FunctionalInterface
public interface TryS<T, E extends Exception> extends Supplier<T> {

    T tryGet() throws E;

    @Override
    default T get() {
        try {
            return tryGet();
        } catch (Exception e) {
            throw new ResultException(e);
        }
    }

    static <T, E extends Exception> TryS<T, E> of(Supplier<T> s) {
        return s::get;
    }
}
