package com.calbetra.webtop.runtime.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
        RuntimeException ex = assertThrows(RuntimeException.class, () -> new Jetty().start(null));
        assertEquals("Failed to start web container", ex.getMessage());
    }
}
