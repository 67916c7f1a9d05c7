/*
 * Gson fills these fields by name from the JSON, so each key must match a field's spelling,
 * capitals included.
 */
package com.wellaren.context;

/**
 * The app's settings, read from assets/config.json.
 */
public final class AppConfig {
    /** The app server: the forum server and the login service. */
    public String serverUrl;
    /** The forum module that MainActivity opens. */
    public long forumModuleId;
    public Theme theme;

    public static final class Theme {
        /** "DARK" or "LIGHT". */
        public String PrimaryBgColor;
        /** "#RRGGBB". */
        public String ActionBarBgColor;
    }
}
