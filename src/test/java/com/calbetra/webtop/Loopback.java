/*
 * Helpers for the tests: one picks a loopback port that is free at that moment, and the other
 * sends a bodiless HTTP request, retrying while nothing accepts connections yet.
 */
package com.calbetra.webtop;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

/** Free loopback ports, and HTTP requests that wait up to 30 s for the server to come up. */
public final class Loopback {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Port 0 makes the OS choose the port; the socket closes on return, which frees it again.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static HttpResponse<String> send(String method, int port, String path) throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + host + ":" + port + path))
                .method(method, BodyPublishers.noBody()).build();
        for (int tries = 1; ; tries++) {
            try {
                return CLIENT.send(request, BodyHandlers.ofString());
            } catch (ConnectException ex) {
                if (tries == 300) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }
}
