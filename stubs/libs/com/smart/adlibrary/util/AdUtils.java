// Stand-in for the ad library's device id helper: a random UUID made once per process.
package com.smart.adlibrary.util;

import java.util.UUID;

public final class AdUtils {
    private static final String ID = UUID.randomUUID().toString();

    private AdUtils() {
    }

    public static String getId() {
        return ID;
    }
}
