/*
 * Checks how WebtopRuntime reads its settings from system properties named by Option. Each test
 * starts with only the base directory set, and afterwards every option is cleared so that
 * properties cannot leak into other tests in the same JVM.
 */
package com.calbetra.webtop.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calbetra.webtop.Option;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebtopRuntimeTest {

    /**
     * Made absolute against the working directory; the directory is never created, since only
     * paths are compared.
     */
    private final File base = new File("base").getAbsoluteFile();

    @BeforeEach
    void setBaseDirectory() {
        System.setProperty(Option.BASE_DIR.getName(), base.getPath());
    }

    @AfterEach
    void clearProperties() {
        for (Option option : Option.values()) {
            System.clearProperty(option.getName());
        }
    }

    @Test
    void webAppResolvesUnderBaseDirectoryUnlessAbsolute() {
        System.setProperty(Option.WEB_APP.getName(), "apps/my.war");
        // A relative web app path resolves under the base directory, and an absolute one is
        // returned unchanged.
        assertEquals(new File(base, "apps/my.war"), WebtopRuntime.getWebApp());
        File absolute = new File("elsewhere.war").getAbsoluteFile();
        System.setProperty(Option.WEB_APP.getName(), absolute.getPath());
        assertEquals(absolute, WebtopRuntime.getWebApp());
    }

    @Test
    void runtimeDirectoryIsBaseDirectoryUnlessSet() {
        // With no runtime directory set, the base directory is used.
        assertEquals(base, WebtopRuntime.getRuntimeDirectory());
        System.setProperty(Option.RUNTIME_DIR.getName(), "run");
        assertEquals(new File(base, "run"), WebtopRuntime.getRuntimeDirectory());
    }

    @Test
    void webContainerClassMustImplementWebContainer() {
        // String does not implement the web container type, so creating it must fail with this
        // message.
        System.setProperty(Option.WEB_CONTAINER.getName(), String.class.getName());
        RuntimeException ex = assertThrows(RuntimeException.class, WebtopRuntime::getWebContainer);
        assertEquals("Failed to instantiate web container component", ex.getMessage());
    }
}
