/*
 * Tests for Result: construction rejecting null, lazy branch choice in check and from, reading
 * either side, equality against Result, Success and Optional, chaining and fallbacks, filtering,
 * catching by class in tryGet, and collecting a stream into one Result. Many assertions pass
 * never() as the supplier of the branch that must not run, so a call to the wrong supplier fails
 * the test.
 */
package net.dorlenix.error;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class ResultTest {

    /**
     * The returned supplier fails the test as soon as it is called, so handing it to the unused
     * branch proves that branch's supplier is never invoked.
     */
    private static <T> Supplier<T> never() {
        return () -> fail("supplier of the other branch was called");
    }

    @Test
    void makeResult() {
        assertThrows(IllegalArgumentException.class, () -> Result.ok(null));
        assertThrows(IllegalArgumentException.class, () -> Result.error(null));
        // check takes the first supplier on true and the second on false; each call here proves
        // the other supplier stays untouched.
        assertEquals(Result.ok(1), Result.check(true, () -> 1, never()));
        assertEquals(Result.error("e"), Result.check(false, never(), () -> "e"));
        assertEquals(Result.error("e"), Result.flatCheck(false, never(), () -> Result.error("e")));
        assertEquals(Result.ok(1), Result.from(Optional.of(1), never()));
        assertEquals(Result.error("e"), Result.from(Optional.empty(), () -> "e"));
        assertEquals(Result.error("e"), Result.flatFrom(Optional.empty(), () -> Result.error("e")));
    }

    @Test
    void readResult() {
        Result<Integer, String> ok = Result.ok(1);
        Result<Integer, String> error = Result.error("e");
        assertTrue(ok.isOk() && !ok.isError() && error.isError() && !error.isOk());
        assertEquals(Optional.of(1), ok.ok());
        assertEquals(Optional.empty(), ok.error());
        assertEquals(List.of("e"), error.errorStream().toList());
        assertEquals(List.of(), error.okStream().toList());
        assertEquals(Success.error("e"), error.success());
        assertTrue(ok.success().isOk());
        assertEquals(1, ok.get());
        // An ok prints as its value and an error as its error, so the two strings join to "1|e".
        assertEquals("1|e", ok + "|" + error);
        IOException cause = new IOException();
        // get on an error throws NoSuchElementException, and when the error is itself a Throwable
        // it is kept as that exception's cause.
        assertSame(cause, assertThrows(NoSuchElementException.class, Result.error(cause)::get).getCause());
    }

    @Test
    void equalsAgainstResultSuccessAndOptional() {
        Result<Integer, String> ok = Result.ok(1);
        Result<Integer, String> error = Result.error("e");
        assertEquals(ok, Result.ok(1));
        assertNotEquals(ok, Result.error(1));
        assertEquals(ok.hashCode(), Result.ok(1).hashCode());
        // An ok Result equals Success.ok() whatever its value, and an error Result equals the
        // Success holding the same error, with the same hash.
        assertEquals(ok, Success.ok());
        assertEquals(error, Success.error("e"));
        assertNotEquals(error, Success.ok());
        // Against Optional, an ok equals the Optional of the same value, and any error equals the
        // empty Optional.
        assertEquals(ok, Optional.of(1));
        assertNotEquals(ok, Optional.of(2));
        assertEquals(error, Optional.empty());
        assertEquals(error.hashCode(), Success.error("e").hashCode());
    }

    @Test
    void chainResult() {
        Result<Integer, String> ok = Result.ok(2);
        Result<Integer, String> error = Result.error("e");
        // The one-argument map hands over the whole Result, while the two-argument map calls only
        // the function for its own branch.
        assertEquals(Result.ok(3), ok.map(r -> r.mapOk(n -> n + 1)));
        assertEquals(Result.ok("2"), ok.map(String::valueOf, e -> fail()));
        assertEquals(Result.error(1), error.map(n -> fail(), String::length));
        assertEquals(Result.ok(4), ok.mapOk(n -> n * 2));
        assertEquals(Result.error("E"), error.mapError(String::toUpperCase));
        assertEquals(Result.error("odd"), ok.flatMapResult(n -> Result.error("odd")));
        assertEquals(Success.error("no"), ok.flatMapSuccess(n -> Success.error("no")));
        assertEquals(Success.error("e"), error.flatMapSuccess(n -> fail()));
        List<Object> seen = new ArrayList<>();
        // peek sees the Result itself, peekOk the value, and peekError nothing on an ok, so the
        // list ends as [ok, 2, "e"].
        ok.peek(seen::add).peekOk(seen::add).peekError(seen::add);
        error.peekOk(seen::add).peekError(seen::add);
        assertEquals(List.of(ok, 2, "e"), seen);
        assertEquals(Result.ok(1), error.or(Result.ok(1)));
        assertEquals(Result.ok(1), error.or(Optional.of(1)));
        assertEquals(Result.ok(1), error.flatOr(() -> Result.ok(1)));
        // flatOr on an ok returns the same instance and never calls the supplier.
        assertSame(ok, ok.flatOr(never()));
    }

    @Test
    void orKeepsThisErrorWhenBothFail() {
        Result<Integer, String> error = Result.error("this");
        // When both sides fail, or and flatOr keep this Result's error, not the other's.
        assertEquals(Result.error("this"), error.or(Result.error("other")));
        assertEquals(Result.error("this"), error.flatOr(() -> Result.error("other")));
        assertEquals(Result.error("this"), error.or(Optional.empty()));
    }

    @Test
    void filterTurnsAFailingOkIntoTheError() {
        Result<Integer, String> ok = Result.ok(3);
        // filter returns the same instance when the test passes or the Result is already an error;
        // only a failing ok takes the supplier's error.
        assertSame(ok, ok.filter(n -> n > 2, never()));
        assertEquals(Result.error("small"), ok.filter(n -> n > 5, () -> "small"));
        Result<Integer, String> error = Result.error("e");
        assertSame(error, error.filter(n -> fail(), never()));
    }

    @Test
    void tryGetCatchesOnlyTheGivenClass() {
        IOException io = new IOException("io");
        // The cast to TryS lets the lambda throw a checked IOException, which tryGet turns into an
        // error Result because the classes match.
        assertEquals(Result.error(io), Result.tryGet(IOException.class, (TryS<Integer, IOException>) () -> {
            throw io;
        }));
        // With a class that does not match, the IOException leaves wrapped in a ResultException,
        // and exception() gives back the same instance.
        ResultException rethrown = assertThrows(ResultException.class, () -> Result.tryGet(IllegalStateException.class,
                (TryS<Integer, IOException>) () -> {
                    throw io;
                }));
        assertSame(io, rethrown.exception());
        // A plain Supplier's exception is not wrapped, so it is not caught.
        assertThrows(IllegalStateException.class, () -> Result.tryGet(IllegalStateException.class, () -> {
            throw new IllegalStateException();
        }));
    }

    @Test
    void toResultListKeepsTheLastError() {
        // All oks give one ok list in stream order; with errors present, the last one wins, so
        // "second" beats "first".
        assertEquals(Result.ok(List.of(1, 2)), Stream.<Result<Integer, String>>of(Result.ok(1), Result.ok(2)).collect(Result.toResultList()));
        assertEquals(Result.error("second"), Stream.<Result<Integer, String>>of(Result.ok(1), Result.error("first"), Result.ok(2), Result.error("second"))
                .collect(Result.toResultList()));
    }
}
