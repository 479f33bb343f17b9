/*
 * Runs the application end to end as a separate JVM against a temporary base directory and checks
 * it over real HTTP. The first test builds a small war under the base directory's webapp folder,
 * launches the app, checks a static page, a servlet reading a JNDI env-entry and the shutdown
 * endpoint's token check, then expects the process to exit after a shutdown request. The second
 * test holds the chosen port open so that startup must fail with exit code 1. Each process is
 * force-killed in a finally block so that a failed assertion leaves no server running.
 */
package com.calbetra.webtop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationTest {

    /** Packed into the test war, found there by its annotation; answers with the war's env-entry. */
    @WebServlet("/greeting")
    public static class GreetingServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            try {
                // The lookup resolves only if the war's web.xml declares an env-entry named
                // greeting, as the test writes below.
                response.getWriter().print(new InitialContext().lookup("java:comp/env/greeting"));
            } catch (NamingException ex) {
                throw new IOException(ex);
            }
        }
    }

    @Test
    void servesTheWebAppUntilShutdownRequest(@TempDir Path base) throws Exception {
        // The webapp folder must exist first, because newOutputStream does not create parent
        // directories.
        Files.createDirectory(base.resolve("webapp"));
        try (ZipOutputStream war = new ZipOutputStream(Files.newOutputStream(base.resolve("webapp/app.war")))) {
            // Read from the working directory; the first assertion needs this page to contain
            // "WebTop is running".
            put(war, "index.html", Files.readAllBytes(Path.of("stubs/webapp/index.html")));
            put(war, "WEB-INF/web.xml", ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                    + "<env-entry><env-entry-name>greeting</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
                    + "<env-entry-value>hello from JNDI</env-entry-value></env-entry></web-app>").getBytes());
            // Turns the class name into its resource path, e.g.
            // com.calbetra.webtop.ApplicationTest$GreetingServlet gives
            // com/calbetra/webtop/ApplicationTest$GreetingServlet.class.
            String servlet = GreetingServlet.class.getName().replace('.', '/') + ".class";
            // The leading slash makes the lookup start at the class path root instead of this
            // class's package.
            try (InputStream in = GreetingServlet.class.getResourceAsStream("/" + servlet)) {
                put(war, "WEB-INF/classes/" + servlet, in.readAllBytes());
            }
        }
        int port = Loopback.freePort();
        Process app = launch(base, port);
        try {
            assertTrue(Loopback.send("GET", port, "/").body().contains("WebTop is running"));
            assertEquals("hello from JNDI", Loopback.send("GET", port, "/greeting").body());
            // A wrong token must be refused with 401, and the next request checks that the server
            // keeps serving.
            assertEquals(401, Loopback.send("POST", port, "/shutdown?token=wrong").statusCode());
            assertEquals(200, Loopback.send("GET", port, "/").statusCode());
            Loopback.send("POST", port, "/shutdown?token=SHUTDOWN_TOKEN_PLACEHOLDER");
            // waitFor returns true only if the process exits within 30 seconds of the shutdown
            // request.
            assertTrue(app.waitFor(30, TimeUnit.SECONDS));
        } finally {
            app.destroyForcibly();
        }
    }

    @Test
    void exitsWithAnErrorWhenThePortIsInUse(@TempDir Path base) throws Exception {
        // Binding the socket keeps the port taken for the whole run of the launched app.
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Process app = launch(base, busy.getLocalPort());
            try {
                assertTrue(app.waitFor(30, TimeUnit.SECONDS));
                assertEquals(1, app.exitValue());
            } finally {
                app.destroyForcibly();
            }
        }
    }

    private static Process launch(Path base, int port) throws IOException {
        // Uses the test's own JRE and class path, so Application and the servlet class are found;
        // the base directory and port go in as system properties, and all output goes to app.log.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dwebtop.base.dir=" + base, "-Dwebtop.port=" + port,
                Application.class.getName())
                .redirectErrorStream(true).redirectOutput(base.resolve("app.log").toFile()).start();
    }

    private static void put(ZipOutputStream war, String name, byte[] content) throws IOException {
        // Starting a new entry closes the previous one, and closing the stream finishes the last,
        // so no explicit closeEntry is needed.
        war.putNextEntry(new ZipEntry(name));
        war.write(content);
    }
}
