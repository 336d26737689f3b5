package com.cymezo.ErcunIDPhoto;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import stub.backend.BackendStub;

/** A test of the app against the backend stand-in, started afresh for each test. */
public abstract class BackendTest {
    protected BackendStub backend;

    @Before
    public void startBackend() throws IOException {
        backend = Screens.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
