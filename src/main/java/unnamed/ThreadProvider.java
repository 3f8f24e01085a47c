/*
 * An abstract source of a thread; each subclass decides which thread getThread returns.
 */
package unnamed;

/**
 * Yields a thread.
 */
public abstract class ThreadProvider {
    public abstract Thread getThread();
}
