/*
 * Gives every test a running backend and a home screen in fields. After each test it stops the
 * backend and clears obmevik.backend, so HttpHelper stops redirecting requests.
 */
package com.obmevik;

import android.content.Intent;

import com.obmevik.stubs.Backend;
import com.obmevik.stubs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test begins with home up from the launcher against the backend stand-in, whose request log
 * is then cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeUp {
    Backend backend;
    MainActivity home;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        home = Host.startHome(new Intent());
        // Clearing here makes index 0 the test's own first request.
        backend.requests.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Without this, later tests would still send requests to a backend that has stopped.
        System.clearProperty("obmevik.backend");
    }
}
