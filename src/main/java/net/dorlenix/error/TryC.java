/*
 * Consumer whose body may throw checked exceptions; accept rethrows any Exception from tryAccept
 * wrapped in ResultException for the try methods to unwrap.
 */
package net.dorlenix.error;

import java.util.function.Consumer;

@FunctionalInterface
public interface TryC<T, E extends Exception> extends Consumer<T> {

    void tryAccept(T t) throws E;

    @Override
    default void accept(T t) {
        try {
            tryAccept(t);
        } catch (Exception e) {
            throw new ResultException(e);
        }
    }

    static <T, E extends Exception> TryC<T, E> of(Consumer<T> f) {
        return f::accept;
    }
}
