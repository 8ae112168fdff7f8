package net.dorlenix.error;

import java.util.List;

/**
 * Handed to the block of {@link Result#tryGet(Class, TryF)}, {@link Result#flatTryGet},
 * {@link Success#tryRun(Class, TryC)} and {@link Success#flatTryRun}, which close every resource
 * registered here when the block ends, last-first.
 */
public final class TryWithResources {
    private final List<AutoCloseable> resources;

    TryWithResources(List<AutoCloseable> resources) {
        // The caller's list is kept, not copied, so that the caller can close what was added.
        this.resources = resources;
    }

    /**
     * Register a resource to be closed when the block ends.
     *
     * @param resource the resource to close afterwards
     * @param <T> the type of the resource
     * @return the same resource
     */
    public <T extends AutoCloseable> T register(T resource) {
        // The same resource registered twice is held as two entries.
        this.resources.add(resource);
        // Returning the argument lets a block register and use a resource in one expression.
        return resource;
    }
}
