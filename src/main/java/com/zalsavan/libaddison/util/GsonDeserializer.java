/*
 * Converts any Gson JSON tree into plain Java values: null, Boolean, String, Integer, Long or
 * Double, a List for arrays and a HashMap for objects, recursing through nested arrays and
 * objects.
 */
package com.zalsavan.libaddison.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonDeserializer implements JsonDeserializer<Object> {

    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        } else if (json.isJsonPrimitive()) {
            return handlePrimitive(json.getAsJsonPrimitive());
        } else if (json.isJsonArray()) {
            return handleArray(json.getAsJsonArray(), context);
        } else {
            return handleObject(json.getAsJsonObject(), context);
        }
    }

    private Object handlePrimitive(JsonPrimitive json) {
        if (json.isBoolean()) {
            return json.getAsBoolean();
        } else if (json.isString()) {
            return json.getAsString();
        } else {
            // Numbers without a fractional part become Integer if they fit, else Long; others
            // become Double. Example: 3.0 gives Integer 3, 5000000000 gives Long, 1.5 gives
            // Double.
            BigDecimal bigDecimal = json.getAsBigDecimal();

            try {
                // Throws ArithmeticException when a nonzero fractional part exists, which sends
                // the value to the Double branch.
                bigDecimal.toBigIntegerExact();
                try {
                    return bigDecimal.intValueExact();
                } catch (ArithmeticException e) {
                    return bigDecimal.longValue();
                }

            } catch (ArithmeticException e) {
                return bigDecimal.doubleValue();
            }
        }
    }

    private Object handleArray(JsonArray json, JsonDeserializationContext context) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < json.size(); i++) {
            // Elements go back through deserialize, so nested arrays and objects are converted the
            // same way.
            list.add(deserialize(json.get(i), Object.class, context));
        }
        return list;
    }

    private Object handleObject(JsonObject json, JsonDeserializationContext context) {
        // A HashMap is used, so the order of keys in the JSON is not kept.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            map.put(entry.getKey(), deserialize(entry.getValue(), Object.class, context));
        }
        return map;
    }
}
