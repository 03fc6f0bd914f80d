/*
 * Lets Room store a List<String> column as one JSON array string built with Gson, and turn that
 * string back into a list.
 */
package com.xiaomi.miconnect.security.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ActionConverter {
    @TypeConverter
    public static String converter(List<String> value) {
        return new Gson().toJson(value);
    }

    @TypeConverter
    public static List<String> revert(String value) {
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson returns a
        // List<String> despite generic erasure.
        return new Gson().fromJson(value, new TypeToken<List<String>>() {
        }.getType());
    }
}
