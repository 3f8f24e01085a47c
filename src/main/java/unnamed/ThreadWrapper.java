/*
 * Adapts a fixed Thread to ThreadProvider; getThread returns the thread passed to the constructor.
 */
package unnamed;

public final class ThreadWrapper extends ThreadProvider {

    public final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    @Override // unnamed.ThreadProvider
    public final Thread getThread() {
        return this.thread;
    }
}
