package com.calbetra.webtop;

import java.io.File;

/*
 * JVM properties used to configure the web top, with their default values.
 */
public enum Option {

    /**
     * The web top's base directory.
     */
    BASE_DIR("webtop.base.dir"),

    /**
     * The web top's runtime directory.
     */
    RUNTIME_DIR("webtop.runtime.dir"),

    /**
     * Path to the web application's web archive (war).
     */
    WEB_APP("webtop.webApp", new File("webapp", "app.war").getPath()),

    /**
     * Class name loaded reflectively; it must implement WebContainer and have a public no-argument
     * constructor.
     */
    WEB_CONTAINER("webtop.webContainer", "com.calbetra.webtop.runtime.impl.Jetty"),

    WEB_BROWSER("webtop.webBrowser", "com.calbetra.webtop.runtime.impl.Chromium");

  private String name;
  private String defaultValue;

  /**
   * Options without a default read as null when the property is unset.
   */
  Option(final String name) {
    this(name, null);
  }

  Option(final String name, final String defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return this.name;
  }

  public String getDefaultValue() {
    return this.defaultValue;
  }

  @Override
  public String toString() {
    // For example "webtop.base.dir (default: null)".
    return String.format("%s (default: %s)", this.getName(), this.getDefaultValue());
  }
}
