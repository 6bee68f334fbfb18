/*
 * Returns a JSON string member, or null when it is missing or JSON null.
 */
package com.selravex.core.util;

import org.json.JSONObject;

public class JsonUtils
{
    public static String optString(JSONObject json, String name)
    {
        return !json.isNull(name) && json.has(name) ? json.optString(name) : null;
    }
}
