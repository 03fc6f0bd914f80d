/*
 * Appends one encrypted network-access record to a dated file when run. run copies the constructor
 * values and takes a lock on NetAccessStore.class. It builds a JSON object, encrypts it with a
 * derived key and encodes the bytes as text. It appends that as one line in NetAccessStore's
 * storage directory and sets NetAccessStore.dataSaved; any exception is logged and the writers are
 * closed either way.
 */
package app.pubsub;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import app.crypto.CipherUtil;
import app.crypto.KeyDerivation;
import app.crypto.TextCodec;
import app.spp.AttributeMapper;
import onetrack.util.IoUtils;
import transmitter.PubSubLog;

public final class PubsubNetAccessSaver implements Runnable
{
    public final String projectId;
    public final String topic;
    public final Map attributes;
    public final String eventName;
    public final String data;
    public final boolean gzipAndEncrypt;

    public PubsubNetAccessSaver( String projectId, String topic, String eventName, String data, Map attributes, boolean gzipAndEncrypt )
    {
        this.projectId = projectId;
        this.topic = topic;
        this.eventName = eventName;
        this.data = data;
        this.attributes = attributes;
        this.gzipAndEncrypt = gzipAndEncrypt;
    }

    @Override
    public void run()
    {
        String projectId = this.projectId;
        String topic = this.topic;
        String eventName = this.eventName;
        String data = this.data;
        Map attributes = this.attributes;
        boolean gzipAndEncrypt = this.gzipAndEncrypt;
        // Locking the class shared with NetAccessStore stops concurrent savers from interleaving
        // lines in the same file.
        synchronized( NetAccessStore.class )
        {
            Date date = new Date();
            // Runs whose dates format to the same string through NetAccessStore.fileNameFormat
            // share one file.
            String file_out = "ot_pubsub_netaccess_" + NetAccessStore.fileNameFormat.format(date);

            File fd = new File( NetAccessStore.getStorageDir(), file_out );
            BufferedWriter bufferedWriter = null;
            FileWriter fw = null;
            try {
                // Missing parent directories are made first, since createNewFile does not create
                // them.
                if ( !fd.exists() ) {
                    boolean parentExists = fd.getParentFile().exists();
                    if ( parentExists ) {
                        fd.createNewFile();
                    } else {
                        new File( fd.getParentFile().getAbsolutePath() ).mkdirs();
                        fd.createNewFile();
                    }
                }

                // 构建 JSON 对象
                JSONObject jsonBody = new JSONObject();
                jsonBody.put( "projectid", projectId );
                jsonBody.put( "topic", topic );
                jsonBody.put( "eventName", eventName );
                jsonBody.put( "data", data );
                jsonBody.put( "attributes", AttributeMapper.toJson(attributes) );
                jsonBody.put( "needGzipAndEncrypt", gzipAndEncrypt ); // 写入 boolean 值

                String jsonString = jsonBody.toString();

                // --- 加密逻辑 ---
                String key = KeyDerivation.deriveKey( TextCodec.keyMaterial() );
                byte[] encryptedData = CipherUtil.encrypt( jsonString.getBytes(), key.getBytes() );
                // -----------------------

                fw = new FileWriter( fd, true );
                bufferedWriter = new BufferedWriter( fw );
                // Encoding the encrypted bytes as text lets each record sit on one line, which
                // newLine then ends.
                String encodedString = TextCodec.encode( encryptedData );
                bufferedWriter.write( encodedString );
                bufferedWriter.newLine();
                NetAccessStore.dataSaved = true;
            } catch ( Exception e ) {
                PubSubLog.error( "NetworkAccessManager", "cta doSaveData error: " + e.toString() );
                e.printStackTrace();
            } finally {
                // Closing the buffered writer flushes it first; both closes run even after a
                // failure.
                IoUtils.closeQuietly( bufferedWriter );
                IoUtils.closeQuietly( fw );
            }
        }
        PubSubLog.debug( "NetworkAccessManager", "save data successfully" );
    }
}
