package com.solvarix.util;

import java.util.UUID;

public class DbUtil {
    /**
     * A new record id: unique, 36 characters (the record tables hold up to 50).
     */
    public static String genUID() {
        return UUID.randomUUID().toString();
    }
}
