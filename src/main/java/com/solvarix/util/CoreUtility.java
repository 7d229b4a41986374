package com.solvarix.util;

import org.json.JSONObject;

import java.util.Map;

public class CoreUtility {
    /**
     * The map as a JSON object text; entries with a null value are left out.
     */
    public static String getJSONString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
