package com.bradaria.weak.networking.config;

/**
 * The game's settings, filled from the manifest's meta-data at init.
 */
public final class GameConfig {

    public static String gameId;
    public static String clientSecret;
    /**
     * The backend's base URL, e.g. http://127.0.0.1:18080/
     */
    public static String baseUrl;
}
