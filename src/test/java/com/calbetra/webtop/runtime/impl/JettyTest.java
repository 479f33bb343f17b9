/*
 * Tests that Jetty.start blocks while serving, that a second start call returns the server URL,
 * and that stop makes the blocked call return null. The port comes from the webtop.port property,
 * which is cleared after each test.
 */
package com.calbetra.webtop.runtime.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.calbetra.webtop.Loopback;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JettyTest {

    @AfterEach
    void clearPort() {
        System.clearProperty("webtop.port");
    }

    @Test
    void nonNumericPortFailsToStart() {
        System.setProperty("webtop.port", "eighty");
        // The non-numeric port must make start fail with this message.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> new Jetty().start(null));
        assertEquals("Failed to start web container", ex.getMessage());
    }

    @Test
    void anotherStartGetsTheUrlAndStopEndsTheServingStartCall() throws Exception {
        int port = Loopback.freePort();
        System.setProperty("webtop.port", String.valueOf(port));
        Jetty jetty = new Jetty();
        // Runs on another thread because this start call blocks while the server is serving.
        CompletableFuture<String> serving = CompletableFuture.supplyAsync(() -> jetty.start(null));
        // With no web app given, the root answers 404; send keeps retrying until the server
        // accepts connections.
        assertEquals(404, Loopback.send("GET", port, "/").statusCode());
        assertEquals("http://127.0.0.1:" + port + "/", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> jetty.start(null)));
        assertTimeoutPreemptively(Duration.ofSeconds(10), jetty::stop);
        // After stop, the first, blocked start call must finish and return null.
        assertNull(serving.get(10, TimeUnit.SECONDS));
    }
}
