/*
 * Reads the name of a concrete ISQLiteExecuteor class from the classpath resource
 * /databaseConfig.json, creates it by reflection and forwards every interface call to it. The
 * constructor reads the config and then connects, so the delegate exists before any query. Each
 * query opens the connection if needed, delegates, and closes it in a finally block. Failures are
 * printed and give a null result instead of an exception.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translaterulesload;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseExecutor implements ISQLiteExecuteor{

    /**
     * Fully qualified class name from the "dbDriverClass" entry; it stays null if the config could
     * not be read.
     */
    private String dataBaseExecutorCss;

    private ISQLiteExecuteor dataBaseExecutor ;

    /**
     * Order matters: connectDataBase needs the class name that init sets.
     */
    public DataBaseExecutor() {
        init() ;
        connectDataBase();
    }

    private void init(){

        try{
            init(readConfig("/databaseConfig.json") );
        }catch (Exception e){
            System.out.println("read the database config file failed ! ");
        }

    }

    private void init(JSONObject config) throws Exception{

        this.dataBaseExecutorCss = config.get("dbDriverClass").toString() ;

    }

    private JSONObject readConfig(String filePath) throws IOException, JSONException {

        try (InputStream in = getClass().getResourceAsStream(filePath)) {
            // Decoded with the platform default charset, not a fixed encoding.
            String jsonString = IOUtils.toString(in, Charset.defaultCharset());
            return new JSONObject(jsonString);
        }

    }


    @Override
    public void closeConnection()  {

        try{

            dataBaseExecutor.closeConnection();

        }catch (Exception e){
            System.out.println("database close filed !" );
        }

    }

    @Override
    public void connectDataBase() {

        // Once a delegate has been created, later calls do nothing.
        if(dataBaseExecutor != null ){
            return ;
        }

        try{

            // the concrete executor class is named by the "dbDriverClass" config entry
            Object object = Class.forName(this.dataBaseExecutorCss).newInstance() ;

            // A class that does not implement the interface is rejected, and the delegate stays
            // null.
            if( object instanceof ISQLiteExecuteor){
                this.dataBaseExecutor = (ISQLiteExecuteor)object ;
                this.dataBaseExecutor.connectDataBase();
            }else{
                throw new Exception("The connection object was wrong ! ");
            }

        }catch (Exception e){
            System.out.println("The database driver init failed ! " );
        }

    }

    @Override
    public boolean databaseConnectionStatus() {

        return dataBaseExecutor.databaseConnectionStatus() ;

    }

    @Override
    public String getSpecTypeByModel(String model){

        String result = null ;

        openConnection();
        try{
            result = this.dataBaseExecutor.getSpecTypeByModel(model) ;
        }catch (Exception e){
            System.out.println("query model failed ! " );
        }finally {
            // The connection is closed after every query, so the next query reopens it.
            closeConnection();
        }

        return result ;

    }

    @Override
    public void openConnection()  {

        // With no delegate nothing is opened; the query that follows then fails inside its try
        // block and returns null.
        if(dataBaseExecutor != null && databaseConnectionStatus() ){
            return ;
        }

        if(dataBaseExecutor != null && ! databaseConnectionStatus() ) {
            dataBaseExecutor.openConnection();
        }

    }

    @Override
    public TranslateConfig queryTranslateConfig(String modelName) throws Exception {

        TranslateConfig translateConfig = null ;
        openConnection();

        try{
            translateConfig = dataBaseExecutor.queryTranslateConfig(modelName) ;
        }catch (Exception e){
            System.out.println("query config failed ! ");
        }finally {
            closeConnection();
        }

        return translateConfig ;
    }
}
