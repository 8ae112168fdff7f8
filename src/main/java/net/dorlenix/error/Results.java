/*
 * Splits results into lists of success and error values, and turns string parsing into results.
 * toResults files each result by state, merging partial containers with combine; most parse
 * helpers run a standard parser through Result.tryGet, so its expected exception becomes the error
 * state.
 */
package net.dorlenix.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collector;

public class Results<S, E> {
    private final List<S> oks = new ArrayList<>();
    private final List<E> errors = new ArrayList<>();

    /**
     * Builds a new instance with this one's items before the other's in each list, leaving both
     * inputs unchanged.
     */
    public Results<S, E> combine(Results<S, E> other) {
        Results<S, E> res = new Results<>();
        res.oks.addAll(this.oks);
        res.oks.addAll(other.oks);
        res.errors.addAll(this.errors);
        res.errors.addAll(other.errors);
        return res;
    }

    public List<S> oks() {
        return Collections.unmodifiableList(this.oks);
    }

    public List<E> errors() {
        return Collections.unmodifiableList(this.errors);
    }

    public String toString() {
        return "{%s, %s}".formatted(this.oks, this.errors);
    }

    /**
     * Each result lands in exactly one list, since a result is either ok or error; encounter order
     * is kept within each list.
     */
    public static <S, E> Collector<Result<S, E>, ?, Results<S, E>> toResults() {
        return Collector.of(
                Results::new,
                (results, result) -> result.peekOk(results.oks::add)
                        .peekError(results.errors::add),
                Results::combine);
    }

    /**
     * Boolean.parseBoolean never throws, so this is always ok: any input other than "true" in any
     * case, null included, gives false.
     */
    public static Result<Boolean, NumberFormatException> parseBoolean(String s) {
        return Result.ok(Boolean.parseBoolean(s));
    }
    
    public static Result<Byte, NumberFormatException> parseByte(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Byte::parseByte, s)));
    }
    
    public static Result<Short, NumberFormatException> parseShort(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Short::parseShort, s)));
    }
    
    /**
     * Only a one-character string succeeds; an empty or longer string gives a
     * NumberFormatException error.
     */
    public static Result<Character, NumberFormatException> parseCharacter(String s) {
        return s.length() == 1 ? Result.ok(s.charAt(0)) : Result.error(new NumberFormatException("For input string: \"%s\"".formatted(s)));
    }
    
    public static Result<Integer, NumberFormatException> parseInt(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Integer::parseInt, s)));
    }
    
    public static Result<Long, NumberFormatException> parseLong(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Long::parseLong, s)));
    }
    
    public static Result<Float, NumberFormatException> parseFloat(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Float::parseFloat, s)));
    }
    
    public static Result<Double, NumberFormatException> parseDouble(String s) {
        return Result.tryGet(NumberFormatException.class, TryS.of(Functionals.applyF(Double::parseDouble, s)));
    }
    
    private static final int UUID_TRIMMED_LENGTH = 32;
    private static final Pattern UUID_TRIMMED_PATTERN = Pattern.compile("(.{8})(.{4})(.{4})(.{4})(.{12})");

    /**
     * A 32-character input gets hyphens between groups of 8, 4, 4, 4 and 12 characters, forming
     * the 36-character form UUID.fromString reads; other lengths pass unchanged, and a malformed
     * value becomes an error.
     */
    public static Result<UUID, IllegalArgumentException> parseUUID(String s) {
        return Result.tryGet(IllegalArgumentException.class, TryS.of(Functionals.applyF(UUID::fromString, s.length() == UUID_TRIMMED_LENGTH ? UUID_TRIMMED_PATTERN.matcher(s).replaceAll("$1-$2-$3-$4-$5") : s)));
    }
}
