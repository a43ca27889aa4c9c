/*
 * Base for tests that need the server. Before each test body a fresh backend starts and appUrl is
 * pointed at it, and the backend is stopped afterwards. Subclasses seed accounts through account
 * and wait for asynchronous replies with waitFor.
 */
package com.gallalix.freesms;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
public abstract class WithBackend {
    /** What a failing server answers with instead of JSON, for Backend.errorPages. */
    protected static final String ERROR_PAGE = "<html><body>500 Internal Server Error</body></html>";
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

    /** An account on the server with the given balance, logged in on the phone. */
    protected Backend.Account account(int points) {
        // The userId is fixed, so a second call in one test replaces the same map entry rather
        // than adding an account.
        Backend.Account account = new Backend.Account("7", "key7", "Asha", "asha@example.com", "9876543210");
        account.userPoints = points;
        backend.accounts.put(account.userId, account);
        RuntimeEnvironment.getApplication().getSharedPreferences("texterBase", Context.MODE_PRIVATE).edit()
                .putString("userId", account.userId).putString("userKey", account.userKey)
                .putBoolean("login", true).commit();
        return account;
    }

    /**
     * AsyncHttpClient answers on the main looper, so that looper runs while a reply is awaited;
     * its clock moves on 10 ms a step, as the real one would, so animations run too.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int step = 0; !done.getAsBoolean(); step++) {
            // 3000 steps of 10 ms give at least 30 s of real time and 30 s of looper time before
            // the test fails.
            if (step == 3000) {
                throw new AssertionError("no reply in time");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The real sleep gives the HTTP client's background threads time to post their reply
            // before the next looper step.
            Thread.sleep(10);
        }
    }
}
