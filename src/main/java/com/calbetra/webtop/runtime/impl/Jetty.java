/*
 * Runs an embedded Jetty server on the loopback address, serving a WAR at the root path next to a
 * token-checked shutdown handler. The public start turns the file into a Jetty resource and passes
 * it to the private start, which configures and starts the shared server under its monitor. The
 * thread that started the server then blocks in join until stop() or a shutdown request ends it.
 */
package com.calbetra.webtop.runtime.impl;

import com.calbetra.webtop.runtime.WebContainer;

import java.io.File;
import java.net.InetAddress;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.ShutdownHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public class Jetty implements WebContainer {

    /**
     * One server per instance; its monitor serializes start and stop so that configuration happens
     * once.
     */
    private Server server = new Server();

    @Override
    public String start(File webApp) {
        // A null file starts the server with only the shutdown handler; the resource is closed
        // once the delegated start returns.
        try (Resource resource = (webApp == null) ? null : Resource.newResource(webApp)) {
            return start(resource);
        }
    }

    @Override
    public void stop() {
        try {
            synchronized (server) {
                // The isRunning check makes a repeated stop, or a stop before start, do nothing.
                if (server.isRunning()) {
                    server.stop();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to stop web container", ex);
        }
    }

    /*
     * Start the embedded server on the loopback address and block until it stops; a call on a
     * running server returns its URL.
     */
    private String start(Resource webApp) {
        boolean started = false;
        try {
            synchronized (server) {
                if (!server.isRunning()) {

                    ServerConnector connector = new ServerConnector(server);
                    connector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
                    // Without webtop.port the port is 0, so the OS picks a free port; a
                    // non-numeric value fails parseInt and is reported as a start failure.
                    connector.setPort((System.getProperty("webtop.port") != null) ? Integer.parseInt(System.getProperty("webtop.port")) : 0);
                    server.setConnectors(new Connector[]{connector});

                    // Adds JNDI and annotation configurations to the server's default list, placed
                    // relative to the named entries so they run in that order.
                    Configuration.ClassList classlist = Configuration.ClassList.setServerDefault(server);
                    classlist.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
                            "org.eclipse.jetty.plus.webapp.EnvConfiguration",
                            "org.eclipse.jetty.plus.webapp.PlusConfiguration");
                    classlist.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                            "org.eclipse.jetty.annotations.AnnotationConfiguration");

                    HandlerCollection handlers = new HandlerCollection();
                    server.setHandler(handlers);
                    // With the second argument true, a shutdown request carrying this token also
                    // exits the JVM.
                    handlers.addHandler(new ShutdownHandler("SHUTDOWN_TOKEN_PLACEHOLDER", true, false));

                    if (webApp != null) {
                        WebAppContext ctx = new WebAppContext();
                        ctx.setContextPath("/");
                        ctx.setWarResource(webApp);
                        handlers.addHandler(ctx);
                    }

                    server.setStopAtShutdown(true);
                    try {
                        server.start();
                    } catch (Exception ex) {
                        // A start that fails part way, e.g. on a port in use, leaves threads running
                        // that would keep the JVM alive.
                        server.stop();
                        throw ex;
                    }
                    started = true;
                }
            }
            // Blocks the thread that started the server until it stops, without holding the lock
            // that stop() takes.
            if (started) {
                server.join();
            }
            // A caller that found the server already running skips join and gets the URL here.
            if (!server.isStopped() && server.isStarted()) {
                return server.getURI().toString();
            }
            return null;
        } catch (Exception ex) {
            throw new RuntimeException("Failed to start web container", ex);
        }
    }
}
