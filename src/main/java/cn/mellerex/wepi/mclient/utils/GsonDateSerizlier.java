/*
 * Converts Date values for Gson as epoch milliseconds, writing a JSON number and reading either a
 * number or a numeric string.
 */
package cn.mellerex.wepi.mclient.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson的Date转换：日期在JSON中是毫秒数（数字，或数字组成的字符串）
 */
public class GsonDateSerizlier implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsString accepts both a number primitive and a string, so 1500000000000 and
        // "1500000000000" give the same Date.
        String text = json.getAsString();
        // An empty string becomes a null Date instead of an error; non-numeric text is rethrown as
        // JsonParseException.
        if (text.length() == 0) {
            return null;
        }
        try {
            return new Date(Long.parseLong(text));
        } catch (NumberFormatException e) {
            throw new JsonParseException("not a date in milliseconds: " + text, e);
        }
    }
}
