package com.calbetra.webtop.runtime;

import com.calbetra.webtop.Option;

import java.io.File;

public class WebtopRuntime {

    private WebtopRuntime() {
    }

    /**
     * Get the current web container, configured by {@link Option#WEB_CONTAINER}.
     *
     * @return a new instance of the configured web container
     * @exception RuntimeException if the web container could not be instantiated
     */
    public static WebContainer getWebContainer() {
        try {
            // Implementations need a public no-argument constructor; a class not implementing
            // WebContainer fails in asSubclass.
            return Class.forName(getValue(Option.WEB_CONTAINER)).asSubclass(WebContainer.class).newInstance();
        } catch (Exception ex) {
            throw new RuntimeException("Failed to instantiate web container component", ex);
        }
    }

    /**
     * Get the current web application, configured by {@link Option#WEB_APP}.
     * <p>
     * If the value is relative, then the base directory is used to qualify it
     * as the application's explicit value.
     *
     * @return the current web application, as a {@link File}.
     */
    public static File getWebApp() {
        String webAppSetting = getValue(Option.WEB_APP);
        File webApp = new File(webAppSetting);
        // Relative paths resolve against the base directory, e.g. default webapp/app.war under
        // /opt/w becomes /opt/w/webapp/app.war.
        return webApp.isAbsolute() ? webApp : new File(getBaseDirectory(), webAppSetting);
    }

    public static File getBaseDirectory() {
        String baseDirSetting = getValue(Option.BASE_DIR);
        // Unset falls back to the working directory; a relative setting is made absolute against
        // it.
        return new File((baseDirSetting == null) ? System.getProperty("user.dir") : baseDirSetting).getAbsoluteFile();
    }

    public static File getRuntimeDirectory() {
        String runtimeDirSetting = getValue(Option.RUNTIME_DIR);
        File baseDir = getBaseDirectory();
        // Unset means the runtime directory is the base directory itself.
        if (runtimeDirSetting != null) {
            File runtimeDir = new File(runtimeDirSetting);
            return runtimeDir.isAbsolute() ? runtimeDir : new File(baseDir, runtimeDirSetting);
        } else {
            return baseDir;
        }
    }

    private static String getValue(Option option) {
        return System.getProperty(option.getName(), option.getDefaultValue());
    }

}
