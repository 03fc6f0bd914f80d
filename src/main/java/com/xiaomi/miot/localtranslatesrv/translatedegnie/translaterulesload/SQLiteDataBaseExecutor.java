package com.xiaomi.miot.localtranslatesrv.translatedegnie.translaterulesload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateConfig;

import app.ConnectionManager;

import java.io.File;

/**
 * The executor that /databaseConfig.json names: the template rules in the app database
 * translate_rules.db (tables spec_type and translate_config, made empty when missing).
 */
public class SQLiteDataBaseExecutor implements ISQLiteExecuteor {

    private SQLiteDatabase db;

    @Override
    public void closeConnection() {
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void connectDataBase() {
        openConnection();
        db.execSQL("CREATE TABLE IF NOT EXISTS spec_type (model TEXT PRIMARY KEY, spec_type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS translate_config (rule_key TEXT PRIMARY KEY, target_key TEXT,"
                + " translator TEXT, expression TEXT, meta_data TEXT)");
    }

    @Override
    public boolean databaseConnectionStatus() {
        return db != null && db.isOpen();
    }

    @Override
    public String getSpecTypeByModel(String model) {
        try (Cursor c = db.rawQuery("SELECT spec_type FROM spec_type WHERE model = ?", new String[] {model})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public void openConnection() {
        File file = ConnectionManager.getContext().getDatabasePath("translate_rules.db");
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    @Override
    public TranslateConfig queryTranslateConfig(String modelName) {
        try (Cursor c = db.rawQuery("SELECT target_key, translator, expression, meta_data FROM translate_config"
                + " WHERE rule_key = ?", new String[] {modelName})) {
            return c.moveToFirst() ? new TranslateConfig(c.getString(0), c.getString(1), c.getString(2), c.getString(3))
                    : null;
        }
    }
}
