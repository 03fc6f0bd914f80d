/*
 * Contract for a database back end: connection lifecycle calls, plus lookups of a spec type and a
 * TranslateConfig by model name.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translaterulesload;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateConfig;

public interface ISQLiteExecuteor {

    void closeConnection() ;

    void connectDataBase() ;

    boolean databaseConnectionStatus() ;

    String getSpecTypeByModel(String model) ;

    void openConnection() ;

    TranslateConfig queryTranslateConfig(String modelName) throws Exception;

}
