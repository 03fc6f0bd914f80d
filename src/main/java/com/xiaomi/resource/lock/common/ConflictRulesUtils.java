/*
 * Reads rule JSON bundled in the app's assets and stores newer rule JSON in the newest_rules
 * SharedPreferences file, which RulesManager reads back under the same class lock.
 */
package com.xiaomi.resource.lock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ConflictRulesUtils {

  public static String readConflictRules(Context context, String filePath) {
    StringBuilder stringBuilder = new StringBuilder();
    try (InputStream inputStream = context.getAssets().open(filePath);
         BufferedReader bufferedReader = new BufferedReader(
              new InputStreamReader(inputStream))) {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // Lines are joined with no separator, so line breaks vanish; for JSON that only removes
        // whitespace.
        stringBuilder.append(line);
      }
    } catch (Exception e) {
      String message = HeartbeatComponentRegistrar.concatWithException("readConflictRules: ", e);
      Log.e("ResourceLock-".concat("ConflictRulesUtils"), message);

      // Any failure, including a missing asset, yields an empty string instead of an exception.
      return "";
    }
    return stringBuilder.toString();
  }

  /**
   * Synchronized on the class, the same lock RulesManager takes while reading these preferences.
   * apply() updates the in-memory value at once and writes to disk in the background.
   */
  public static synchronized void saveRule(Context context, String fileName, String ruleJson) {
    SharedPreferences sp = context.getSharedPreferences("newest_rules", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(fileName, ruleJson);
    editor.apply();
  }
}
