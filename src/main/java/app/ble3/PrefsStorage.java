/*
 * Stores Java-serializable objects in SharedPreferences in encrypted form and reads them back.
 * saveSerialObject serializes, encrypts under a keystore alias and writes Base64 text, and
 * getSerialObject reverses those steps for the same file, alias and key. removeCertPem deletes one
 * entry from the cert_pem_saving file. On first use, SingletonHolder creates an instance and
 * starts a named handler thread with an uncaught-exception handler.
 */
package app.ble3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 工具类，辅助
 */
public final class PrefsStorage {

    // Serializes, encrypts and stores an object in the given preferences file
    public static void saveSerialObject(final Context context,
                                        final String prefName,
                                        @NonNull final String alias,
                                        final String key,
                                        final Object value) {
        // value must be Serializable. A write or encryption failure is only logged: nothing is
        // stored and any earlier value under the key stays. The stored string is the Base64 of the
        // ciphertext produced with the given keystore alias.
        final String logTag = "PrefsMgr";

        Logger2.verbose(logTag, "save: enter");
        // MODE_PRIVATE limits the file to this app's uid.
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = null;
        try {
            // Serialization and encryption happen in memory; only the Base64 text reaches the
            // preferences file.
            outputStream = new ObjectOutputStream(baos);
            outputStream.writeObject(value);
            byte[] result = KeyStoreUtil.encrypt(alias, baos.toByteArray());
            // A null ciphertext returns without writing; the finally block still closes both
            // streams.
            if (result == null) {
                Logger2.debug(logTag, "save: encrypted empty");
                return;
            }
            String encoded = Base64.encodeToString(result, Base64.NO_WRAP);
            // if NO_WRAP not set, encoded string may have '\x0a'
            if (TextUtils.isEmpty(encoded)) {
                Logger2.error(logTag, "encryption may be failure");
                throw new Exception("encryption failure");
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so the method can return before the value is persisted.
            editor.putString(key, encoded);
            editor.apply();
        } catch (Exception e) {
            Logger2.debug(logTag, "save exception: " + e.getMessage());
        } finally {
            Logger2.verbose(logTag, "save: exit");
            try {
                baos.close();
            } catch (IOException e) {
                Logger2.warn(logTag, "close exception: " + e.getMessage());
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger2.warn(logTag, "close exception: " + e.getMessage());
            }
        }
    }

    // Removes the given key from the cert_pem_saving preferences file
    public static void removeCertPem(Context context,
                                                 String key) {
        String prefName = "cert_pem_saving";
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean contains = preferences.contains(key);
        // An absent key returns early, so no editor is created.
        if (!contains) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    // Reads, decrypts and deserializes an object stored in preferences
    public static Object getSerialObject(Context context,
                                         String prefName,
                                         @NonNull String alias,
                                         String key) {
        String logTag = "PrefsMgr";
        Logger2.verbose(logTag, "get: enter");
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean contains = preferences.contains(key);
        ByteArrayInputStream bais = null;
        ObjectInputStream inputStream = null;

        Object result = null;
        // A missing key returns null without touching the keystore.
        if (!contains) {
            return result;
        }
        String value = preferences.getString(key, null);
        try {
            // Without the alias nothing is decrypted and null is returned; bad Base64 or a decrypt
            // that throws is caught below and also yields null.
            byte[] ciphertext = KeyStoreUtil.containsAlias(alias) ? KeyStoreUtil.decrypt(alias, Base64.decode(value, Base64.NO_WRAP)) : null;
            if (ciphertext == null) {
                Logger2.debug(logTag, "null result");
                return result;
            }
            bais = new ByteArrayInputStream(ciphertext);
            inputStream = new ObjectInputStream(bais);
            // The result is an untyped Object, so the caller must cast it to the type that was
            // stored.
            result = inputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(logTag, "getSerialObject: " + e.getMessage());
        } finally {
            Logger2.verbose(logTag, "get: exit");
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The JVM initialises this holder once, on first access to instance; that also starts the
     * PrefsMgr thread, and the Handler built on its looper is not kept.
     */
    public static final class SingletonHolder {
        public static final PrefsStorage instance;

        static {
            instance = new PrefsStorage();
            NamedHandlerThread namedHandlerThread = new NamedHandlerThread("PrefsMgr");
            final ThreadExceptionHandler exceptionHandler = new ThreadExceptionHandler();
            // The handler is set before start, so it also covers failures in the thread's first
            // work.
            namedHandlerThread.setUncaughtExceptionHandler(exceptionHandler);
            namedHandlerThread.start();
            new Handler(namedHandlerThread.getLooper());
        }
    }
}
