/*
 * Tests for Results: collecting a stream of Result into separate ok and error lists, combining two
 * collections, and the parse helpers that turn bad text into an error rather than a throw.
 */
package net.dorlenix.error;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class ResultsTest {

    @Test
    void collectManyResults() {
        Results<Integer, String> results = Stream.<Result<Integer, String>>of(Result.ok(1), Result.error("a"), Result.ok(2))
                .collect(Results.toResults());
        assertEquals(List.of(1, 2), results.oks());
        assertEquals(List.of("a"), results.errors());
        Results<Integer, String> more = Stream.<Result<Integer, String>>of(Result.error("b"), Result.ok(3)).collect(Results.toResults());
        // combine appends the other collection's oks and errors to copies of this one's, giving
        // {[1, 2, 3], [a, b]}.
        assertEquals("{[1, 2, 3], [a, b]}", results.combine(more).toString());
        // After combine, the first collection still holds only [1, 2].
        assertEquals(List.of(1, 2), results.oks());
    }

    @Test
    void parseText() {
        assertEquals(Result.ok(true), Results.parseBoolean("TRUE"));
        assertEquals(Result.ok((byte) -8), Results.parseByte("-8"));
        assertEquals(Result.ok((short) 300), Results.parseShort("300"));
        assertEquals(Result.ok('x'), Results.parseCharacter("x"));
        // Text of two characters fails parseCharacter with a NumberFormatException whose message
        // names the whole input.
        assertEquals("For input string: \"ab\"", Results.parseCharacter("ab").error().get().getMessage());
        assertEquals(Result.ok(42), Results.parseInt("42"));
        assertEquals("For input string: \"4x\"", Results.parseInt("4x").error().get().getMessage());
        assertEquals(Result.ok(1L << 40), Results.parseLong("1099511627776"));
        assertEquals(Result.ok(1.5f), Results.parseFloat("1.5"));
        assertEquals(Result.ok(2.5), Results.parseDouble("2.5"));
        UUID uuid = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        assertEquals(Result.ok(uuid), Results.parseUUID("123e4567-e89b-12d3-a456-426614174000"));
        // parseUUID accepts the 32-digit form without hyphens as well as the hyphenated form,
        // yielding the same UUID.
        assertEquals(Result.ok(uuid), Results.parseUUID("123e4567e89b12d3a456426614174000"));
        assertTrue(Results.parseUUID("not a uuid").isError());
    }
}
