package com.calbetra.webtop.runtime;

import java.io.File;

/**
 * Pluggable server selected by Option.WEB_CONTAINER and instantiated reflectively by
 * WebtopRuntime.
 */
public interface WebContainer {

    /**
     * Starts the embedded web container, bootstrapping with a given web
     * application.
     *
     * @param webApp current web application.
     * @return the base http url that the web container's embedded server is
     * bound to.
     */
    public String start(File webApp);

    public void stop();

}
