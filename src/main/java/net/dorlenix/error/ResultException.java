/*
 * Unchecked wrapper that carries an exception out of standard functional interfaces for later
 * unwrapping.
 */
package net.dorlenix.error;

final class ResultException extends RuntimeException {
    private final Exception exception;

    public ResultException(Exception exception) {
        super(exception);
        this.exception = exception;
    }

    public Exception exception() {
        return this.exception;
    }
}
