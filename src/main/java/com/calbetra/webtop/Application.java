package com.calbetra.webtop;

import com.calbetra.webtop.runtime.WebContainer;
import com.calbetra.webtop.runtime.WebtopRuntime;

import java.io.File;

/**
 * Boots the WebTop server. The starting process is configured via
 * JVM properties. See {@link Option} for which ones.
 */
public class Application {
    
    
    /**
     * Starts the configured web container with the configured web application.
     *
     * @param args  Ignored.
     */
    public static void main(String[] args) {
        File webapp = WebtopRuntime.getWebApp();
        WebContainer webContainer = WebtopRuntime.getWebContainer();
        // The returned base URL is discarded; with Jetty this call returns only after the server
        // stops.
        webContainer.start(webapp);
    }
  
}
