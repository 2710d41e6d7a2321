/*
 * Reads values out of nested string-keyed maps by a dotted path, and deep-copies a map by writing
 * it to JSON with Jackson and reading it back.
 */
package com.bradabex.codebase.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class MapUtil {

    public static String getStringByPath(Map<String,Object> data, String path) {
        return (String)MapUtil.getByPath(data, path);
    }

    public static Object getByPath(Map<String,Object> data, String path) {
        Object result = null;

        if (path != null && data != null) {
            // The split is on a literal dot, so "a.b" gives two parts, while "." gives none
            // because trailing empty strings are dropped, and that path yields null.
            String[] paths = path.split("\\.");

            if (paths.length == 0) {
                result = null;
            } else if (paths.length == 1) {
                // One part means the path has no dot, so the whole path is the key.
                result = data.get(path);
            } else {
                Object currentItem = data;
                for (int c = 0; c < paths.length; c++) {
                    String currentPart = paths[c];

                    if (c == paths.length-1) {
                        if (currentItem instanceof Map<?,?>) {
                            result = ((Map) currentItem).get(currentPart);
                        } else {
                            result = null;
                        }
                        break;
                    } else {
                        // Each middle part must lead to a Map or this cast throws, and a missing
                        // key ends the walk with null; for {"a": {"b": "x"}}, "a.b" gives "x" and
                        // "a.c" gives null.
                        currentItem = ((Map)currentItem).get(currentPart);
                        if (currentItem == null) {
                            result = null;
                            break;
                        }
                    }
                }
            }
        } else {
            result = null;
        }

        return result;
    }
    
    public static Map<String,Object> makeDeepClone(Map<String,Object> input) {
        Map<String,Object> output = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            // On a serialization or parse error the stack trace is printed and null is returned.
            String json = mapper.writeValueAsString(input);
            
            output = mapper.readValue(json, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return output;
    }
}
