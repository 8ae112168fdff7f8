package net.dorlenix.error;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Small functional helpers shared by {@link Result}, {@link Success} and {@link Results}.
 * <p>
 * Every Supplier or Function returned here is lazy: nothing runs until it is called.
 */
final class Functionals {

    private Functionals() {
    }

    static <T> Optional<T> optional(T t) {
        return Optional.ofNullable(t);
    }

    static <T> Stream<T> stream(T t) {
        return Stream.ofNullable(t);
    }

    static <T> Supplier<T> applyS(T t) {
        return () -> t;
    }

    static <T, R> Supplier<R> applyF(Function<T, R> f, T t) {
        return () -> f.apply(t);
    }

    static <T, R> Supplier<R> applyFS(Function<T, R> f, Supplier<T> s) {
        return () -> f.apply(s.get());
    }

    /**
     * Same as applyFS with the arguments swapped, so the supplier reads first.
     */
    static <T, R> Supplier<R> mapS(Supplier<T> s, Function<T, R> f) {
        return applyFS(f, s);
    }

    /**
     * The argument is ignored, and s is called again on every apply.
     */
    static <T, R> Function<T, R> ignoreS(Supplier<R> s) {
        return t -> s.get();
    }

    /**
     * Gives back the ok value, or leaves the calling code early with the error itself.
     */
    static <S, E> S Try(Result<S, E> result) {
        // The error check comes first, so that get() below is reached on an ok result.
        Try(result.success());
        return result.get();
    }

    static <S, E, T> S Try(Result<S, E> result, T orReturn) {
        Try(result.success(), orReturn);
        return result.get();
    }

    static <S, E, T> S Try(Result<S, E> result, Supplier<T> orReturn) {
        Try(result.success(), orReturn);
        return result.get();
    }

    static <S, E, T> S Try(Result<S, E> result, Function<E, T> orReturn) {
        Try(result.success(), orReturn);
        return result.get();
    }

    /**
     * Does nothing on ok, or leaves the calling code early with the error itself.
     */
    static <E> void Try(Success<E> success) {
        // The error itself is handed on, so a Throwable error is thrown unchanged.
        success.peekError(Functionals::leave);
    }

    static <E, T> void Try(Success<E> success, T orReturn) {
        // The error is dropped, and orReturn takes its place.
        success.peekError(e -> leave(orReturn));
    }

    static <E, T> void Try(Success<E> success, Supplier<T> orReturn) {
        // The supplier is called only on an error.
        success.peekError(e -> leave(orReturn.get()));
    }

    static <E, T> void Try(Success<E> success, Function<E, T> orReturn) {
        // orReturn receives the error, so it can wrap it: "e" mapped by new IOException(e) keeps
        // "e" as its message.
        success.peekError(e -> leave(orReturn.apply(e)));
    }

    // A Throwable is thrown as it is, undeclared, so that a Try* lambda wraps it in a
    // ResultException like any other throw. Any other value ends as Success.get() does.
    private static void leave(Object value) {
        if (value instanceof Throwable t)
            Functionals.<RuntimeException>sneakyThrow(t);
        // Success.error rejects null, so a null orReturn ends in IllegalArgumentException here
        // instead.
        Success.error(value).get();
    }

    /**
     * The cast to X is erased, so a checked Throwable escapes without any throws clause at the
     * call site.
     */
    @SuppressWarnings("unchecked")
    private static <X extends Throwable> void sneakyThrow(Throwable t) throws X {
        throw (X) t;
    }
}
