/*
 * Tests for Success, which holds either nothing or an error: making and reading one, equality
 * against Success, Result and Optional, chaining with map, and, or and peek, catching by class in
 * tryRun, and reducing many Successes to one.
 */
package net.dorlenix.error;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class SuccessTest {

    @Test
    void makeAndReadSuccess() {
        Success<String> ok = Success.ok();
        Success<String> error = Success.error("e");
        assertThrows(IllegalArgumentException.class, () -> Success.error(null));
        // check(true, ...) must not call the supplier, which here would fail the test.
        assertEquals(ok, Success.check(true, () -> fail()));
        assertEquals(error, Success.check(false, () -> "e"));
        assertEquals(error, Success.flatCheck(false, () -> Success.error("e")));
        assertTrue(ok.isOk() && !ok.isError() && error.isError() && !error.isOk());
        assertEquals(Optional.of("e"), error.error());
        assertEquals(List.of(), ok.errorStream().toList());
        // An ok Success prints as the empty string, so the joined text is "|e".
        assertEquals("|e", ok + "|" + error);
        // get on an ok returns normally and throws nothing.
        ok.get();
        // get on an error throws NoSuchElementException whose message includes the error.
        assertTrue(assertThrows(NoSuchElementException.class, error::get).getMessage().contains("e"));
        IOException cause = new IOException();
        assertSame(cause, assertThrows(NoSuchElementException.class, Success.error(cause)::get).getCause());
    }

    @Test
    void equalsAgainstResultSuccessAndOptional() {
        Success<String> error = Success.error("e");
        assertEquals(error, Success.error("e"));
        assertEquals(error.hashCode(), Success.error("e").hashCode());
        assertNotEquals(error, Success.ok());
        assertEquals(error, Result.error("e"));
        assertEquals(error, Optional.empty());
        // Success.ok() does not equal a Result ok or an empty Optional, and its hash is 0.
        assertNotEquals(Success.ok(), Result.ok(1));
        assertNotEquals(Success.ok(), Optional.empty());
        assertEquals(0, Success.ok().hashCode());
    }

    @Test
    void chainSuccess() {
        Success<String> ok = Success.ok();
        Success<String> error = Success.error("e");
        // map passes the whole Success to the function.
        assertEquals(Success.error(1), error.map(s -> s.mapError(String::length)));
        assertEquals(Result.ok(1), ok.mapOk(() -> 1));
        assertEquals(Result.error("e"), error.mapOk(() -> fail()));
        assertEquals(Success.error("E"), error.mapError(String::toUpperCase));
        assertEquals(Result.ok(1), ok.flatMapResult(() -> Result.ok(1)));
        assertEquals(Success.error("x"), ok.flatMapSuccess(() -> Success.error("x")));
        // flatMapSuccess on an error returns the same instance without running the supplier.
        assertSame(error, error.flatMapSuccess(() -> fail()));
        List<Object> seen = new ArrayList<>();
        ok.peek(seen::add).peekOk(() -> seen.add("ok")).peekError(seen::add);
        error.peekOk(() -> seen.add("ok")).peekError(seen::add);
        assertEquals(List.of(ok, "ok", "e"), seen);
        // and on an ok gives the other Success, while an error keeps itself.
        assertEquals(Success.error("x"), ok.and(Success.error("x")));
        assertSame(error, error.and(Success.error("x")));
        // or on an error takes the other side only when it is ok, and a present Optional counts as
        // ok.
        assertEquals(Success.ok(), error.or(Success.ok()));
        assertSame(error, error.or(Success.error("x")));
        assertEquals(Success.ok(), error.or(Optional.of(1)));
        assertSame(error, error.or(Optional.empty()));
    }

    @Test
    void tryRunCatchesOnlyTheGivenClass() {
        IOException io = new IOException();
        TryR<IOException> failing = () -> {
            throw io;
        };
        assertEquals(Success.error(io), Success.tryRun(IOException.class, failing));
        assertSame(io, assertThrows(ResultException.class, () -> Success.tryRun(IllegalStateException.class, failing)).exception());
        assertThrows(IllegalStateException.class, () -> Success.tryRun(IllegalStateException.class, () -> {
            throw new IllegalStateException();
        }));
    }

    @Test
    void combineSuccesses() {
        // Unlike Result.toResultList, toSuccess and all keep the first error, and all of nothing
        // is ok.
        assertEquals(Success.error("first"), Stream.<Success<String>>of(Success.ok(), Success.error("first"), Success.error("second")).collect(Success.toSuccess()));
        assertEquals(Success.error("first"), Success.all(Success.ok(), Success.error("first"), Success.error("second")));
        assertEquals(Success.ok(), Success.<String>all());
        // flatAll stops at the first error, so the third supplier is never called.
        assertEquals(Success.error("first"), Success.flatAll(Success::ok, () -> Success.error("first"), () -> fail()));
    }
}
