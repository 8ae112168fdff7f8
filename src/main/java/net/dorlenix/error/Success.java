package net.dorlenix.error;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * A class that represents the result of an operation.
 * <p>
 * A success can either be in a success state, or an exception state, wrapped with the type of
 * {@link E}.
 * <p>
 * This class can be used to return results without throwing exceptions, or to be used inside of
 * anonymous functions without requiring try-catch blocks for methods that throw exceptions.
 *
 * @param <E> the error state type
 */
public final class Success<E> {
    
    /**
     * Create a new success that is in a success state.
     *
     * @param <E> the error state type
     * @return the created success
     */
    @SuppressWarnings("unchecked")
    public static <E> Success<E> ok() {
        // Every ok success is the same shared instance. The unchecked cast holds because the
        // instance has no error value of any type.
        return (Success<E>) OK;
    }
    
    /**
     * A null error means ok, so this single instance stands for every successful Success.
     */
    private static final Success<?> OK = new Success<>(null);
    
    /**
     * Create a new success in an exception state.
     *
     * @param e the exception state
     * @param <E> the error state type
     * @return the created success
     */
    public static <E> Success<E> error(E e) {
        // Null is rejected because a null error would be read as the ok state.
        if (e == null)
            throw new IllegalArgumentException("Supplied null to success");
        return new Success<>(e);
    }

    /**
     * Convert a boolean to a result.
     *
     * @param test the boolean to check against
     * @param error the supplier for value in an exception state if {@code test} is {@code false}
     * @param <E> the error state type
     * @return a success that is in a success state if {@code test} is {@code true}, and is in an
     *         exception state if {@code test} is {@code false}
     */
    public static <E> Success<E> check(boolean test, Supplier<E> error) {
        // The error supplier is called only when test is false.
        return test ? ok() : Success.error(error.get());
    }

    /**
     * Convert a boolean to a result using a function that returns results.
     *
     * @param test the boolean to check against
     * @param error the result that runs if {@code test} is {@code false}
     * @param <E> the error state type
     * @return the result that runs depending on the value of {@code test}
     */
    public static <E> Success<E> flatCheck(boolean test, Supplier<Success<E>> error) {
        return test ? ok() : error.get();
    }

    private final E error;

    private Success(E error) {
        this.error = error;
    }

    /**
     * @return an {@link Optional} that contains the exception state if it is present, otherwise
     *         empty
     */
    public Optional<E> error() {
        return Functionals.optional(this.error);
    }

    /**
     * @return a {@link Stream} that contains one item if the exception state is present, otherwise
     *         empty
     */
    public Stream<E> errorStream() {
        return Functionals.stream(this.error);
    }

    /**
     * @return {@code true} if the result is in a success state, otherwise {@code false}
     */
    public boolean isOk() {
        // The ok state is defined only by the error field being null.
        return this.error == null;
    }

    /**
     * @return {@code true} if the result is in an exception state, otherwise {@code false}
     */
    public boolean isError() {
        return this.error != null;
    }

    /**
     * @return the result as a string, using the success state if in a success state, or the
     *         exception state if in an exception state
     */
    @Override
    public String toString() {
        // An ok success prints as the empty string.
        return isOk() ? "" : "" + this.error;
    }

    /**
     * @return {@code true} if the {@code obj} is a result in an exception state with an equal
     *         exception state, a success with the same state and, if in an exception state, an
     *         equal exception state, or an empty optional while this is in an exception state,
     *         otherwise {@code false}
     */
    @Override
    public boolean equals(Object obj) {
        // A Result equals this only when both are in an error state with equal errors. An ok
        // Success never equals an ok Result, and an Optional matches only when it is empty and
        // this is an error.
        return obj instanceof Result<?, ?> r && ((isOk() == r.isOk()) && (!isOk() && this.error.equals(r.error().get())))
                || obj instanceof Success<?> s && ((isOk() == s.isOk()) && (isOk() || this.error.equals(s.error)))
                || obj instanceof Optional<?> o && ((isOk() == o.isPresent()) && (!isOk()));
    }

    /**
     * @return the hash of the current error state if present, otherwise {@code 0}
     */
    @Override
    public int hashCode() {
        // Ok successes hash to 0, consistent with the shared OK instance.
        return isError() ? this.error.hashCode() : 0;
    }

    /**
     * Map the result through one function. This can be useful to pass in a custom lambda that
     * doesn't belong in a {@link #mapOk(Supplier)} or a {@link #mapError(Function)}
     * function.
     *
     * @param mapper the mapping function that maps from one result into another result
     * @param <E2> the type of the new error state
     * @return the result of the function
     */
    public <E2> Success<E2> map(Function<Success<E>, Success<E2>> mapper) {
        return mapper.apply(this);
    }

    /**
     * Map the success state through a function.
     *
     * @param mapper the mapping supplier that generates a a new success state
     * @param <S2> the type of the new success state
     * @return the result with the new mapped success state, if present, or its current exception
     *         state
     */
    public <S2> Result<S2, E> mapOk(Supplier<S2> mapper) {
        return isOk() ? Result.ok(mapper.get()) : Result.error(this.error);
    }

    /**
     * Map the error state through a function.
     *
     * @param mapper the mapping function that maps from the exception state into a new exception
     *             state
     * @param <E2> the type of the new error state
     * @return the result with the new mapped error state, if present, or its current success state
     */
    public <E2> Success<E2> mapError(Function<E, E2> mapper) {
        // Ok returns the shared instance, so the mapper is called only on an error.
        return isOk() ? ok() : Success.error(mapper.apply(this.error));
    }

    /**
     * Map the state of the success through a function that itself returns a result.
     * <p>
     * This method can be used to combine errors without having to explicitly check for the error
     * state of this result. Use {@link #mapOk(Supplier)} if there is no error condition in
     * the results.
     *
     * @param mapper the mapping supplier that generates a new result
     * @param <S2> the type of the new success state
     * @return the result of the map function
     */
    public <S2> Result<S2, E> flatMapResult(Supplier<Result<S2, E>> mapper) {
        return isOk() ? mapper.get() : Result.error(this.error);
    }

    /**
     * Map the success state through a function that itself returns a {@link Success} with a
     * new error state.
     * <p>
     * This can be useful for error mapping or for more complex error checking.
     *
     * @param mapper the mapping function that returns a {@link Success} that is used as the new
     *             exception state, if the state is not already in an exception state and the
     *             returned {@link Success} is in an exception state
     * @return the result with its current success state or the new exception state returned by the
     *         map function
     */
    public Success<E> flatMapSuccess(Supplier<Success<E>> mapper) {
        // On an error the supplier is never called, which lets flatAll stop at the first failure.
        return isOk() ? mapper.get() : this;
    }

    /**
     * Run supplied code without changing the result.
     *
     * @param peeker the code that will be run by this method
     * @return the result without any modifications
     */
    public Success<E> peek(Consumer<Success<E>> peeker) {
        peeker.accept(this);
        return this;
    }

    /**
     * Run supplied code without changing the result if in a success state.
     *
     * @param peeker the code that will be run by this method is the result is in a success state
     * @return the result without any modifications
     */
    public Success<E> peekOk(Runnable peeker) {
        if (isOk())
            peeker.run();
        return this;
    }

    /**
     * Run supplied code without changing the result if in an exception state.
     *
     * @param peeker the code that will be run by this method is the result is in an exception
     *             state
     * @return the result without any modifications
     */
    public Success<E> peekError(Consumer<E> peeker) {
        if (isError())
            peeker.accept(this.error);
        return this;
    }

    public Success<E> and(Success<E> other) {
        // The first error wins. The other success is returned only when this one is ok.
        return this.isOk() ? other : this;
    }

    /**
     * Return this result if it is ok, otherwise return the new result.
     * <p>
     * If both the original and the new result are in an error state, the original one is returned.
     *
     * @param other the result to compare with
     * @return this result if it is ok or the other result is in an error state, otherwise the new
     *         result passed in
     */
    public Success<E> or(Success<E> other) {
        // If both are errors, this error is kept and the other is dropped.
        return this.isOk() ? ok() : other.isOk() ? other : this;
    }

    /**
     * Return this result if it is ok, otherwise return the new result.
     * <p>
     * If the original result is in an error state and the optional is not present, the original
     * one is returned.
     *
     * @param other the optional to compare with
     * @return this result if it is ok or the other result is in an error state, otherwise an ok
     *         result
     */
    public Success<E> or(Optional<?> other) {
        // The optional's contents are never used, only whether it is present.
        return !this.isOk() && !other.isPresent() ? this : ok();
    }

    /**
     * Try a runnable.
     * <p>
     * This method returns a success that will return a state that the runnable, or catches a thrown
     * exception of type {@link E} and returns that.
     *
     * @param ce the {@link Class} of the exception that will be caught without being rethrown
     * @param r the runnable to try
     * @param <E> the type of the state of the result
     * @return the result of the supplier
     */
    public static <E extends Exception> Success<E> tryRun(Class<E> ce, Runnable r) {
        try {
            // As with Result.tryGet, only failures wrapped in a ResultException by the Try*
            // interfaces are caught.
            r.run();
            return ok();
        } catch (ResultException e) {
            return errorCatchRethrow(ce, e);
        }
    }

    // Closes the resources in reverse order and collects the exceptions thrown while closing.
    private static List<Exception> tryCloseAll(List<AutoCloseable> resources) {
        // The caller's list is reversed in place, and every resource is attempted even if an
        // earlier close fails.
        Collections.reverse(resources);
        List<Exception> failures = resources.stream()
                .map(resource -> Success.tryRun(Exception.class, (TryR<?>) resource::close))
                .flatMap(Success::errorStream)
                .toList();
        // Closed resources are dropped, so that a close failure rethrown inside the try and caught
        // by its own catch does not close them a second time.
        resources.clear();
        return failures;
    }

    // Returns the wrapped exception as an error if it is of the expected type, otherwise rethrows.
    private static <E extends Exception> Success<E> errorCatchRethrow(Class<E> ce,
            ResultException e) {
        Exception ex = e.exception();
        if (ce.isInstance(ex))
            return Success.error(ce.cast(ex));
        // The original wrapper is rethrown when the exception is not of type ce.
        throw e;
    }

    // Runs the consumer with tracked resources and closes all of them afterwards.
    public static <E extends Exception> Success<E> tryRun(Class<E> ce, TryC<TryWithResources, E> r) {
        List<AutoCloseable> resources = new ArrayList<>();
        try {
            r.accept(new TryWithResources(resources));
            // Resources are closed only after the consumer has finished using them.
            List<Exception> closed = tryCloseAll(resources);
            if (closed.isEmpty())
                return Success.ok();
            // The first close failure becomes the error, and later failures are suppressed into
            // it.
            Exception firstCloseFailure = closed.get(0);
            closed.stream()
                    .skip(1)
                    .forEach(firstCloseFailure::addSuppressed);
            return errorCatchRethrow(ce, new ResultException(firstCloseFailure));
        } catch (ResultException e) {
            // Resources are closed before any rethrow, so they are still closed when the exception
            // is not of type ce.
            List<Exception> closed = tryCloseAll(resources);
            Success<E> caught = errorCatchRethrow(ce, e);
            // Close failures are attached to the caught error, but they are lost if
            // errorCatchRethrow throws.
            closed.forEach(caught.error::addSuppressed);
            return caught;
        }
    }

    // Runs the function with tracked resources and closes all of them afterwards.
    public static <E extends Exception> Success<E> flatTryRun(Class<E> ce, TryF<TryWithResources, Success<E>, E> r) {
        List<AutoCloseable> resources = new ArrayList<>();
        try {
            Success<E> res = r.apply(new TryWithResources(resources));
            List<Exception> closed = tryCloseAll(resources);
            if (closed.isEmpty())
                return res;
            Exception firstCloseFailure = closed.get(0);
            closed.stream()
                    .skip(1)
                    .forEach(firstCloseFailure::addSuppressed);
            // A close failure overrides even an ok result from the function.
            return errorCatchRethrow(ce, new ResultException(firstCloseFailure));
        } catch (ResultException e) {
            List<Exception> closed = tryCloseAll(resources);
            Success<E> caught = errorCatchRethrow(ce, e);
            closed.forEach(caught.error::addSuppressed);
            return caught;
        }
    }

    /**
     * Starts from ok and folds the items with and, so the first error encountered is kept and
     * later ones are ignored.
     */
    public static <E> Collector<Success<E>, ?, Success<E>> toSuccess() {
        return Collector.of(
                Functionals.mapS(Success::<E>ok, AtomicReference::new),
                (successes, success) -> successes.set(successes.get().and(success)),
                (successes, success) -> {
                    // In the combiner, an error on the left side takes precedence over one on the
                    // right.
                    successes.set(successes.get().and(success.get()));
                    return successes;
                },
                AtomicReference::get);
    }

    @SafeVarargs
    public static <E> Success<E> all(Success<E>... all) {
        // An empty array gives ok.
        return Arrays.stream(all).collect(toSuccess());
    }

    @SafeVarargs
    public static <E> Success<E> flatAll(Supplier<Success<E>>... all) {
        // Suppliers run in order, and none runs after the first error. An empty argument list
        // gives ok.
        Success<E> result = ok();
        for (Supplier<Success<E>> res : all) {
            result = result.flatMapSuccess(res);
        }
        return result;
    }

    public <T> void Try(Function<E, T> orReturn) {
        Functionals.Try(this, orReturn);
    }

    public <T> void Try(Supplier<T> orReturn) {
        Functionals.Try(this, orReturn);
    }

    public <T> void Try(T orReturn) {
        Functionals.Try(this, orReturn);
    }

    public void Try() {
        Functionals.Try(this);
    }
    
    public void get() {
        // An error that is a Throwable becomes the cause. Any other error is only put into the
        // message.
        if (isError())
            throw this.error instanceof Throwable e ? new NoSuchElementException("Cannot unwrap error", e) : new NoSuchElementException("Cannot unwrap error: " + this.error);
    }
}
