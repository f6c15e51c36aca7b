/*
 * Both methods find stubserver.StubServer through the system class loader and invoke one of its
 * static no-argument methods. Any failure to find or call it becomes an IllegalStateException.
 * Loading it there, rather than through the test's own class loader, means every Robolectric
 * sandbox reaches the same server.
 */
package com.zennotia.mobile.testing;

/**
 * Starts the stub backend (stubs/server) for tests: once per JVM, in the JVM's own class loader,
 * so a test class that Robolectric loads again, in another sandbox, finds the same server.
 */
public final class StubServers {
    private StubServers() {
    }

    /** Gives the server started by an earlier test the seed's data again: each test starts from it. */
    public static void reset() {
        try {
            // The true argument initializes the class before resetIfRunning is looked up and
            // invoked.
            Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("resetIfRunning").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stub server did not reset", e);
        }
    }

    public static void start() {
        try {
            Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("startOnce").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }
}
