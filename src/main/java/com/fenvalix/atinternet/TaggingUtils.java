/*
 * Turns a "::"-separated name into event properties: the last segment is the main value, and the
 * earlier segments become numbered chapter properties.
 */
package com.fenvalix.atinternet;

import java.util.HashMap;
import java.util.Map;

public final class TaggingUtils {

    public static Map<String, Object> getEventProperties(String baseName, String name) {
        Map<String, Object> eventProperties = new HashMap<>();
        // For baseName "page" and "a::b::c": i=0 puts page=c, i=1 puts page_chapter1=a, i=2 puts
        // page_chapter2=b. A name with no "::" gives only page=name.
        String[] split = name.split("::");
        for(int i =0; i< split.length; i++) {
            if (i == 0) {
                eventProperties.put(baseName, split[split.length-1]);
            } else {
                eventProperties.put(String.format("%s_chapter%s", baseName, i), split[i-1]);
            }
        }
        return eventProperties;
    }
}
