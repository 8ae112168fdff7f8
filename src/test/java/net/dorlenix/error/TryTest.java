/*
 * Tests for the early-exit Try calls inside tryGet and tryRun blocks, for closing registered
 * resources, including failing closes, and for the Try* functional types that wrap a thrown
 * exception in a ResultException.
 */
package net.dorlenix.error;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TryTest {

    @Test
    void tryUnwrapsOrLeavesEarly() {
        // Try unwraps each ok, so 3 and 4 add up to 7 inside the block.
        Result<Integer, NumberFormatException> sum = Result.tryGet(NumberFormatException.class,
                (TryS<Integer, NumberFormatException>) () -> Results.parseInt("3").Try() + Results.parseInt("4").Try());
        assertEquals(Result.ok(7), sum);
        NumberFormatException z = Results.parseInt("z").error().get();
        // Try on an error throws that same exception instance, which tryGet then catches back as
        // its error.
        assertEquals(Result.error(z), Result.tryGet(NumberFormatException.class,
                (TryS<Integer, NumberFormatException>) () -> Result.<Integer, NumberFormatException>error(z).Try()));

        IOException fallback = new IOException("fallback");
        Result<Integer, String> error = Result.error("e");
        // With a fallback, the fallback is thrown in place of the String error, whether it is
        // given as a value, a Supplier or a Function of the error.
        assertEquals(Result.error(fallback), Result.tryGet(IOException.class, (TryS<Integer, IOException>) () -> error.Try(fallback)));
        assertEquals(Result.error(fallback), Result.tryGet(IOException.class, (TryS<Integer, IOException>) () -> error.Try(() -> fallback)));
        IOException mapped = Result.tryGet(IOException.class, (TryS<Integer, IOException>) () -> error.Try(e -> new IOException(e))).error().get();
        // The Function form receives the error "e", which becomes the new exception's message.
        assertEquals("e", mapped.getMessage());
        // A fallback that is no Throwable can't be thrown.
        assertTrue(assertThrows(NoSuchElementException.class, () -> error.Try("plain")).getMessage().contains("plain"));

        // On an ok, Try returns the value and never calls the fallback supplier.
        assertEquals(5, Result.ok(5).Try((Supplier<IOException>) () -> fail("supplier called on ok")));
        Success.tryRun(IOException.class, (TryR<IOException>) () -> Success.<String>ok().Try(() -> fail("supplier called on ok")));
        assertEquals(Success.error(fallback), Success.tryRun(IOException.class, (TryR<IOException>) () -> Success.error("e").Try(fallback)));
        assertEquals("e", Success.tryRun(IOException.class, (TryR<IOException>) () -> Success.error("e").Try(e -> new IOException(e))).error().get().getMessage());
        // Try with no fallback on a Success holding an exception throws that stored exception
        // itself.
        assertEquals(Success.error(fallback), Success.tryRun(IOException.class, (TryR<IOException>) () -> Success.error(fallback).Try()));
    }

    /** A resource that logs its close, and fails it when given a failure. */
    private record Resource(String name, List<String> log, Exception failure) implements AutoCloseable {
        @Override
        public void close() throws Exception {
            // The name is logged before the failure is thrown, so failing closes also show up in
            // the log.
            this.log.add(this.name);
            if (this.failure != null)
                throw this.failure;
        }
    }

    @Test
    void resourcesAreClosedLastFirst() {
        List<String> log = new ArrayList<>();
        // a is registered before b, so after the block returns, b is closed first and then a.
        Result<String, IOException> ok = Result.tryGet(IOException.class, resources -> {
            resources.register(new Resource("a", log, null));
            return resources.register(new Resource("b", log, null)).name();
        });
        assertEquals(Result.ok("b"), ok);
        assertEquals(List.of("b", "a"), log);
    }

    @Test
    void closeFailuresBecomeTheError() {
        List<String> log = new ArrayList<>();
        IOException first = new IOException("b");
        IOException second = new IOException("a");
        // Both closes fail; b closes first, so its exception becomes the error, and a's later
        // failure is added to it as suppressed.
        Result<String, IOException> closed = Result.tryGet(IOException.class, resources -> {
            resources.register(new Resource("a", log, second));
            resources.register(new Resource("b", log, first));
            return "value";
        });
        assertSame(first, closed.error().get());
        assertArrayEquals(new Throwable[] {second}, first.getSuppressed());

        IOException thrown = new IOException("block");
        IOException closing = new IOException("close");
        // Here the block throws, so its exception stays the error and the close failure is
        // suppressed onto it.
        Result<String, IOException> failed = Result.tryGet(IOException.class, resources -> {
            resources.register(new Resource("c", log, closing));
            throw thrown;
        });
        assertSame(thrown, failed.error().get());
        assertArrayEquals(new Throwable[] {closing}, thrown.getSuppressed());
        // The log spans both calls: b and a from the first call, then c.
        assertEquals(List.of("b", "a", "c"), log);
    }

    @Test
    void otherResourceBlocks() {
        List<String> log = new ArrayList<>();
        IOException thrown = new IOException();
        // flatTryGet, tryRun and flatTryRun also close what was registered, whether the block
        // throws or returns an error.
        assertEquals(Result.error(thrown), Result.flatTryGet(IOException.class, resources -> {
            resources.register(new Resource("a", log, null));
            return Result.error(thrown);
        }));
        assertEquals(Success.error(thrown), Success.tryRun(IOException.class, resources -> {
            resources.register(new Resource("b", log, null));
            throw thrown;
        }));
        assertEquals(Success.error(thrown), Success.flatTryRun(IOException.class, resources -> {
            resources.register(new Resource("c", log, null));
            return Success.error(thrown);
        }));
        assertEquals(List.of("a", "b", "c"), log);
    }

    @Test
    void closeFailureOfAnotherClassIsRethrownAfterOneClose() {
        List<String> log = new ArrayList<>();
        Exception other = new Exception("other");
        // Each close throws a plain Exception, which is not an IOException, so it leaves wrapped
        // in a ResultException rather than becoming the error.
        List<Executable> blocks = List.of(
                () -> Result.tryGet(IOException.class, resources -> resources.register(new Resource("a", log, other)).name()),
                () -> Result.flatTryGet(IOException.class, resources -> Result.ok(resources.register(new Resource("b", log, other)))),
                () -> Success.tryRun(IOException.class, resources -> {
                    resources.register(new Resource("c", log, other));
                }),
                () -> Success.flatTryRun(IOException.class, resources -> {
                    resources.register(new Resource("d", log, other));
                    return Success.ok();
                }));
        for (Executable block : blocks)
            assertSame(other, assertThrows(ResultException.class, block).exception());
        // The log shows each block's resource closed exactly once, in turn.
        assertEquals(List.of("a", "b", "c", "d"), log);
    }

    @Test
    void adaptThrowingLambdas() {
        IOException io = new IOException();
        // Each of the five Try* types wraps what its body throws in a ResultException carrying the
        // same instance.
        TryS<String, IOException> s = () -> {
            throw io;
        };
        TryF<String, Integer, IOException> f = t -> {
            throw io;
        };
        TryC<String, IOException> c = t -> {
            throw io;
        };
        TryP<String, IOException> p = t -> {
            throw io;
        };
        TryR<IOException> r = () -> {
            throw io;
        };
        assertSame(io, assertThrows(ResultException.class, s::get).exception());
        assertSame(io, assertThrows(ResultException.class, () -> f.apply("x")).exception());
        assertSame(io, assertThrows(ResultException.class, () -> c.accept("x")).exception());
        assertSame(io, assertThrows(ResultException.class, () -> p.test("x")).exception());
        assertSame(io, assertThrows(ResultException.class, r::run).exception());
        // of adapts a method reference, and its result passes through unchanged.
        assertEquals(3, TryF.<String, Integer, IOException>of(String::length).apply("abc"));
        assertTrue(TryP.<String, IOException>of(String::isEmpty).test(""));
        IllegalStateException plain = new IllegalStateException();
        // of also wraps an unchecked exception in a ResultException.
        assertSame(plain, assertThrows(ResultException.class, () -> TryR.<IOException>of(() -> {
            throw plain;
        }).run()).exception());
        List<String> seen = new ArrayList<>();
        TryC.<String, IOException>of(seen::add).accept("x");
        assertEquals(List.of("x"), seen);
    }
}
