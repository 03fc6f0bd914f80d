/*
 * Room type converter pair that stores a List<String> column as one Gson JSON array string and
 * rebuilds the list from that string when a row is read.
 */
package com.xiaomi.idm.security.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ActionConverter {

    @TypeConverter
    public static String converter(List<String> data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    @TypeConverter
    public static List<String> revert(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<String>>() {}.getType());
    }
}
