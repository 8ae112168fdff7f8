package net.dorlenix.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * A class that represents the result of an operation.
 * <p>
 * A result can either be in a success state, wrapped with the type {@link S}, or an exception
 * state, wrapped with the type {@link E}.
 * <p>
 * This class can be used to return results without throwing exceptions, or to be used inside of
 * anonymous functions without requiring try-catch blocks for methods that throw exceptions.
 *
 * @param <S> the success state type
 * @param <E> the error state type
 */
public final class Result<S, E> {

    /**
     * Create a new result that is in a success state.
     *
     * @param ok the success state
     * @param <S> the success state type
     * @param <E> the error state type
     * @return the created result
     */
    public static <S, E> Result<S, E> ok(S ok) {
        // Null is rejected because the state is told apart only by which field is non-null, so a
        // null success would read as neither state.
        if (ok == null)
            throw new IllegalArgumentException("Supplied null to result");
        // Exactly one field is non-null: the success value here, the error in error(E).
        return new Result<>(ok, null);
    }

    /**
     * Create a new result in an exception state.
     *
     * @param e the exception state
     * @param <S> the success state type
     * @param <E> the error state type
     * @return the created result
     */
    public static <S, E> Result<S, E> error(E e) {
        // A null error is rejected for the same reason as in ok(S): isError() relies on the error
        // field being non-null.
        if (e == null)
            throw new IllegalArgumentException("Supplied null to result");
        return new Result<>(null, e);
    }

    /**
     * Convert a boolean to a result.
     *
     * @param test the boolean to check against
     * @param ok the supplier for value in a success state if {@code test} is {@code true}
     * @param error the supplier for value in an exception state if {@code test} is {@code false}
     * @param <S> the success state type
     * @param <E> the error state type
     * @return a result that is in a success state if {@code test} is {@code true}, and is in an
     *         exception state if {@code test} is {@code false}
     */
    public static <S, E> Result<S, E> check(boolean test, Supplier<S> ok, Supplier<E> error) {
        // Only the supplier for the chosen branch is called, so the other one may be costly or
        // have side effects.
        return test ? Result.ok(ok.get()) : Result.error(error.get());
    }

    /**
     * Convert a boolean to a result using a function that returns results.
     *
     * @param test the boolean to check against
     * @param ifTrue the result that runs if {@code test} is {@code true}
     * @param ifFalse the result that runs if {@code test} is {@code false}
     * @param <S> the success state type
     * @param <E> the error state type
     * @return the result that runs depending on the value of {@code test}
     */
    public static <S, E> Result<S, E> flatCheck(boolean test, Supplier<Result<S, E>> ifTrue, Supplier<Result<S, E>> ifFalse) {
        // Only the chosen supplier runs, and its result is returned unchanged, whichever state it
        // is in.
        return (test ? ifTrue : ifFalse).get();
    }

    /**
     * Convert an {@link Optional} to a result.
     *
     * @param ok the optional to check against
     * @param error the supplier for value in an exception state if {@code ok} is empty
     * @param <S> the success state type
     * @param <E> the error state type
     * @return a result that is in a success state if {@code ok} is present, and is in an exception
     *         state if {@code ok} is empty
     */
    public static <S, E> Result<S, E> from(Optional<S> ok, Supplier<E> error) {
        // The error supplier is called only when the optional is empty.
        return ok.map(Result::<S, E>ok).orElseGet(Functionals.applyFS(Result::error, error));
    }

    /**
     * Convert an {@link Optional} to a result using a function that returns results.
     *
     * @param ok the optional to check against
     * @param other a result that is run if {@code ok} is empty
     * @param <S> the success state type
     * @param <E> the error state type
     * @return a result that is in a success state if {@code ok} is present, otherwise the result
     *         supplied by {@code other}
     */
    public static <S, E> Result<S, E> flatFrom(Optional<S> ok, Supplier<Result<S, E>> other) {
        return ok.map(Result::<S, E>ok).orElseGet(other);
    }

    /**
     * Invariant: exactly one of ok and error is non-null, which the factory methods guarantee.
     */
    private final S ok;
    private final E error;

    private Result(S ok, E error) {
        this.ok = ok;
        this.error = error;
    }

    /**
     * @return an {@link Optional} that contains the success state if it is present, otherwise
     *         empty
     */
    public Optional<S> ok() {
        return Functionals.optional(this.ok);
    }

    /**
     * @return a {@link Stream} that contains one item if the success state is present, otherwise
     *         empty
     */
    public Stream<S> okStream() {
        return Functionals.stream(this.ok);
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
        // The null check on ok alone decides the state, which relies on the one-non-null
        // invariant.
        return this.ok != null;
    }

    /**
     * @return {@code true} if the result is in an exception state, otherwise {@code false}
     */
    public boolean isError() {
        return this.error != null;
    }

    /**
     * @return a success that is in a success state if the result is in a success state, otherwise
     *         the existing exception state is passed over
     */
    public Success<E> success() {
        // The success value is dropped; only the error is carried over.
        return isOk() ? Success.ok() : Success.error(this.error);
    }

    /**
     * @return the result as a string, using the success state if in a success state, or the
     *         exception state if in an exception state
     */
    @Override
    public String toString() {
        // String concatenation is used so the value's own toString is applied, whichever state it
        // is in.
        return "" + (isOk() ? this.ok : this.error);
    }

    /**
     * @return {@code true} if the {@code obj} is a matching result (same state and equal state
     *         value), success (same state and, if in an exception state, equal exception state),
     *         or optional ({@code obj.isPresent() == this.isOk()} and, if present, equal value),
     *         otherwise {@code false}
     */
    @Override
    public boolean equals(Object obj) {
        // Equality also holds against a Success or an Optional. It is therefore not symmetric with
        // classes that do not check for Result in return.
        return obj instanceof Result<?, ?> r && ((isOk() == r.isOk()) && (isOk() ? this.ok.equals(r.ok) : this.error.equals(r.error)))
                || obj instanceof Success<?> s && ((isOk() == s.isOk()) && (isOk() || this.error.equals(s.error().get())))
                || obj instanceof Optional<?> o && ((isOk() == o.isPresent()) && (!isOk() || this.ok.equals(o.get())));
    }

    /**
     * @return the hash of the current success or error state
     */
    @Override
    public int hashCode() {
        // Only the held value is hashed, so an ok and an error holding equal values hash alike.
        return (isOk() ? this.ok : this.error).hashCode();
    }

    /**
     * Map the result through one function. This can be useful to pass in a custom lambda that
     * doesn't belong in a {@link #mapOk(Function)} or a {@link #mapError(Function)} function.
     *
     * @param mapper the mapping function that maps from one result into another result
     * @param <S2> the type of the new success state
     * @param <E2> the type of the new error state
     * @return the result of the function
     */
    public <S2, E2> Result<S2, E2> map(Function<Result<S, E>, Result<S2, E2>> mapper) {
        return mapper.apply(this);
    }

    /**
     * Map both states through individual functions. This can be useful to avoid having to use an
     * if-else branch.
     *
     * @param sMapper the mapping function that maps from the success state into a new success state
     * @param eMapper the mapping function that maps from the exception state into a new exception
     *             state
     * @param <S2> the type of the new success state
     * @param <E2> the type of the new error state
     * @return the result with the new mapped state
     */
    public <S2, E2> Result<S2, E2> map(Function<S, S2> sMapper, Function<E, E2> eMapper) {
        // Only the mapper for the current state is called. A mapper that returns null makes ok or
        // error throw IllegalArgumentException.
        return isOk() ? Result.ok(sMapper.apply(this.ok)) : Result.error(eMapper.apply(this.error));
    }

    /**
     * Map the success state through a function.
     *
     * @param mapper the mapping function that maps from the success state into a new success state
     * @param <S2> the type of the new success state
     * @return the result with the new mapped success state, if present, or its current exception
     *         state
     */
    public <S2> Result<S2, E> mapOk(Function<S, S2> mapper) {
        // The error is rewrapped in a new Result because the success type parameter changes.
        return isOk() ? Result.ok(mapper.apply(this.ok)) : Result.error(this.error);
    }

    /**
     * Map the error state through a function.
     *
     * @param mapper the mapping function that maps from the exception state into a new exception
     *             state
     * @param <E2> the type of the new error state
     * @return the result with the new mapped error state, if present, or its current success state
     */
    public <E2> Result<S, E2> mapError(Function<E, E2> mapper) {
        // The success value is rewrapped because the error type parameter changes.
        return isOk() ? Result.ok(this.ok) : Result.error(mapper.apply(this.error));
    }

    /**
     * Map the success state through a function that itself returns mapped results.
     *
     * @param mapper the mapping function that returns a {@link Result} that is used to convert the
     *             success state
     * @param <S2> the type of the new success state
     * @return the result of the map function if the original result is in a success state, otherwise
     *         its current exception state
     */
    public <S2> Result<S2, E> flatMapResult(Function<S, Result<S2, E>> mapper) {
        // The mapper's result is returned as is, so it may itself be an error.
        return isOk() ? mapper.apply(this.ok) : Result.error(this.error);
    }

    /**
     * Map the success state through a function that itself returns a {@link Success} called as a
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
    public Success<E> flatMapSuccess(Function<S, Success<E>> mapper) {
        // The success value is dropped: the mapper decides the outcome only when this is ok.
        return isOk() ? mapper.apply(this.ok) : Success.error(this.error);
    }

    /**
     * Run supplied code without changing the result.
     *
     * @param peeker the code that will be run by this method
     * @return the result without any modifications
     */
    public Result<S, E> peek(Consumer<Result<S, E>> peeker) {
        peeker.accept(this);
        return this;
    }

    /**
     * Run supplied code without changing the result if in a success state.
     *
     * @param peeker the code that will be run by this method is the result is in a success state
     * @return the result without any modifications
     */
    public Result<S, E> peekOk(Consumer<S> peeker) {
        if (isOk())
            peeker.accept(this.ok);
        return this;
    }

    /**
     * Run supplied code without changing the result if in an exception state.
     *
     * @param peeker the code that will be run by this method is the result is in an exception
     *             state
     * @return the result without any modifications
     */
    public Result<S, E> peekError(Consumer<E> peeker) {
        if (isError())
            peeker.accept(this.error);
        return this;
    }

    /**
     * Filter the current result.
     * <p>
     * If the result is in a success state and its value does not match the filter, the result is
     * replaced with an exception state from the supplier.
     *
     * @param filter the test the success state has to pass
     * @param error the supplier for the exception state if the filter does not match
     * @return the result as is if it is in an exception state or the filter matches, otherwise a
     *         new result in an exception state
     */
    public Result<S, E> filter(Predicate<S> filter, Supplier<E> error) {
        // The filter is never called on an error result, so it never sees a null value.
        return this.isError() || filter.test(this.ok) ? this : Result.error(error.get());
    }

    /**
     * Return this result if it is ok, otherwise return the new result.
     *
     * @param other the result to compare with
     * @return this result if it is ok, otherwise the new result passed in
     */
    public Result<S, E> or(Result<S, E> other) {
        return this.isOk() ? this : other.mapError(Functionals.ignoreS(Functionals.applyS(this.error)));
    }

    /**
     * Return this result if it is ok, otherwise return the new result.
     *
     * @param other the optional to compare with
     * @return this result if it is ok, otherwise the new result passed in
     */
    public Result<S, E> or(Optional<S> other) {
        return this.isOk() ? this : from(other, Functionals.applyS(this.error));
    }

    /**
     * Return a result that returns the current result if it is ok, otherwise return the new result.
     *
     * @param other the result to compare with
     * @return this result if it is ok, otherwise the new result passed in
     */
    public Result<S, E> flatOr(Supplier<Result<S, E>> other) {
        return this.isOk() ? this : other.get().mapError(Functionals.ignoreS(Functionals.applyS(this.error)));
    }

    /**
     * Try a supplier once.
     * <p>
     * This method returns a result that will return a state that the supplier returns, or catches
     * a thrown exception of type {@link E} and returns that.
     *
     * @param ce the {@link Class} of the exception that will be caught without being rethrown
     * @param s the supplier to try
     * @param <S> the type of the success state of the result
     * @param <E> the type of the error state of the result
     * @return the result of the supplier
     */
    public static <S, E extends Exception> Result<S, E> tryGet(Class<E> ce, Supplier<S> s) {
        // Only ResultException is caught. The Try* interfaces wrap thrown exceptions in it, so the
        // supplier must be one of those for its failures to be caught. Other runtime exceptions
        // propagate.
        try {
            return Result.ok(s.get());
        } catch (ResultException e) {
            // If the wrapped exception is not of type ce, the ResultException is thrown again.
            return errorCatchRethrow(ce, e);
        }
    }

    // Closes the resources in reverse order and collects the exceptions thrown while closing.
    private static List<Exception> tryCloseAll(List<AutoCloseable> resources) {
        // The caller's list is reversed in place, so resources are closed in the opposite order to
        // how they were added: the last opened is closed first.
        Collections.reverse(resources);
        // Every resource is closed even if an earlier close fails. The failures are returned in
        // closing order, and the list is empty when all closes succeed.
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
    private static <S, E extends Exception> Result<S, E> errorCatchRethrow(Class<E> ce,
            ResultException e) {
        // The cause is taken from the wrapper so that the caller receives the original exception,
        // not the ResultException.
        Exception ex = e.exception();
        if (ce.isInstance(ex))
            return Result.error(ce.cast(ex));
        // The original wrapper is rethrown, so callers higher up can still unwrap it.
        throw e;
    }

    // Runs the function with tracked resources and closes all of them afterwards.
    public static <S, E extends Exception> Result<S, E> tryGet(Class<E> ce, TryF<TryWithResources, S, E> f) {
        // Resources registered through TryWithResources land in this list and are closed on both
        // the normal and the failing path.
        List<AutoCloseable> resources = new ArrayList<>();
        try {
            S res = f.apply(new TryWithResources(resources));
            // Closing happens only after f has returned, so the result is computed while the
            // resources are still open.
            List<Exception> closed = tryCloseAll(resources);
            if (closed.isEmpty())
                return Result.ok(res);
            // The first close failure becomes the error, and the others are attached to it as
            // suppressed exceptions. For example, 3 close failures give 1 error with 2 suppressed.
            // The value computed by f is discarded.
            Exception firstCloseFailure = closed.get(0);
            closed.stream()
                    .skip(1)
                    .forEach(firstCloseFailure::addSuppressed);
            return errorCatchRethrow(ce, new ResultException(firstCloseFailure));
        } catch (ResultException e) {
            // Resources are closed before any rethrow, so they are closed even when the exception
            // is not of type ce.
            List<Exception> closed = tryCloseAll(resources);
            Result<S, E> caught = errorCatchRethrow(ce, e);
            // Close failures are added as suppressed to the caught error. When the exception is
            // rethrown instead, these failures are not attached to it.
            closed.forEach(caught.error::addSuppressed);
            return caught;
        }
    }

    // Runs the function with tracked resources and closes all of them afterwards.
    public static <S, E extends Exception> Result<S, E> flatTryGet(Class<E> ce, TryF<TryWithResources, Result<S, E>, E> f) {
        List<AutoCloseable> resources = new ArrayList<>();
        try {
            // As in tryGet, except that the function returns a Result, which is passed through
            // unchanged when every close succeeds.
            Result<S, E> res = f.apply(new TryWithResources(resources));
            List<Exception> closed = tryCloseAll(resources);
            if (closed.isEmpty())
                return res;
            Exception firstCloseFailure = closed.get(0);
            closed.stream()
                    .skip(1)
                    .forEach(firstCloseFailure::addSuppressed);
            // A close failure replaces res even when res was ok.
            return errorCatchRethrow(ce, new ResultException(firstCloseFailure));
        } catch (ResultException e) {
            List<Exception> closed = tryCloseAll(resources);
            Result<S, E> caught = errorCatchRethrow(ce, e);
            closed.forEach(caught.error::addSuppressed);
            return caught;
        }
    }

    /**
     * Collects ok values into one list. Once an error is seen, the accumulator holds that error. A
     * later error replaces it, so the last error met is the one returned.
     */
    public static <S, E> Collector<Result<S, E>, ?, Result<List<S>, E>> toResultList() {
        // The seed is an ok Result holding a fresh ArrayList, inside an AtomicReference so that
        // the accumulator can replace the whole Result.
        return Collector.of(
                Functionals.mapS(Functionals.mapS(ArrayList<S>::new, Result::<List<S>, E>ok), AtomicReference::new),
                (results, result) -> results.set(result.flatMapResult(r -> results.get().peekOk(list -> list.add(r)))),
                (results, result) -> {
                    // In the combiner, an error on the right side wins. Otherwise the right list
                    // is appended only if the left side is still ok.
                    results.set(result.get().flatMapResult(r -> results.get().peekOk(list -> list.addAll(r))));
                    return results;
                },
                AtomicReference::get);
    }

    /**
     * Delegates to Functionals.Try with a fallback computed from the error.
     */
    public <T> S Try(Function<E, T> orReturn) {
        return Functionals.Try(this, orReturn);
    }

    public <T> S Try(Supplier<T> orReturn) {
        return Functionals.Try(this, orReturn);
    }

    public <T> S Try(T orReturn) {
        return Functionals.Try(this, orReturn);
    }

    /**
     * Delegates to Functionals.Try with no fallback.
     */
    public S Try() {
        return Functionals.Try(this);
    }
    
    public S get() {
        // This throws NoSuchElementException when in an error state, so ok is never returned as
        // null here.
        success().get();
        return this.ok;
    }
}
