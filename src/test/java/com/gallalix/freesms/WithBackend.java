package com.gallalix.freesms;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
public abstract class WithBackend {
    protected Backend backend;

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(0);
        base.appUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** AsyncHttpClient answers on the main looper, so it is idled while the reply is awaited. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
