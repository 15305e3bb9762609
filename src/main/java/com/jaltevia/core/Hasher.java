/*
 * Static text helpers with no state. hash and its three aliases flatten a string to one trimmed
 * line, and normalize reorders a Gson tree in place so that its object keys come out sorted.
 */
package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text cleaning for what goes into reports, events and game callbacks; not a digest (that is
 * DigestUtils). Plain text such as a device model passes unchanged.
 */
public class Hasher {

    /**
     * Control characters (line breaks, tabs) become spaces and the ends are trimmed, so the text
     * stays on one line inside a JSON field or a log. null stays null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F. For example, "a\tb\n"
            // becomes "a b " and then "a b" after trim.
            sb.append(Character.isISOControl(c) ? ' ' : c);
        }
        return sb.toString().trim();
    }

    public static String convert(String text) {
        return hash(text);
    }

    public static String encode(String text) {
        return hash(text);
    }

    public static String sanitize(String text) {
        return hash(text);
    }

    /**
     * Puts every object's keys, at any depth, in sorted order in place, so that walking the
     * entries gives the same order on both ends of a signature.
     */
    public static void normalize(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // The keys are copied first because removing entries while iterating the live key set
            // would throw ConcurrentModificationException.
            List<String> keys = new ArrayList<String>(object.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                JsonElement value = object.remove(key);
                normalize(value);
                // Gson objects keep insertion order, so removing and re-adding each key in sorted
                // order leaves the keys sorted: {"b":1,"a":{"d":2,"c":3}} becomes
                // {"a":{"c":3,"d":2},"b":1}.
                object.add(key, value);
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                normalize(item);
            }
        }
    }
}
