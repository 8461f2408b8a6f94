package com.lanravik.lanravik.util;

/**
 * Server settings read outside Endpoints. A rootUrlVersion of 1 selects the first GCM project
 * number in SharedPreferencesUtilities.getProjectNumber.
 */
public final class ServerConfig {

    public static int rootUrlVersion = 1;
}
