/*
 * Runnable that may throw checked exceptions; run wraps any Exception from tryRun in a
 * ResultException, which Success.tryRun unwraps.
 */
package net.dorlenix.error;

@FunctionalInterface
public interface TryR<E extends Exception> extends Runnable {

    void tryRun() throws E;

    @Override
    default void run() {
        try {
            tryRun();
        } catch (Exception e) {
            throw new ResultException(e);
        }
    }

    static <E extends Exception> TryR<E> of(Runnable r) {
        return r::run;
    }
}
