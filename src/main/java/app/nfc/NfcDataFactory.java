/*
 * Plays one of two roles, chosen by kind. The four-provider constructor sets kind 1, and get then
 * resolves each provider into an Executor, a RequestRepository, a StorageProvider and a
 * ConfigHolder for a new ServiceBundle. The no-argument constructor sets kind 0, and toString then
 * serializes the public fields into JSON, reading them as a device-type byte array, an attribute
 * HashMap and a payload byte array. The fields are untyped Objects, so each role casts them to the
 * types it expects.
 */
package app.nfc;

import android.text.TextUtils;
import android.util.Base64;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.nfc.NfcUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executor;

import provider.DeferredValue;

import org.json.JSONException;
import org.json.JSONObject;

import service.ServiceBundle;
import service.StorageProvider;

import repository.RequestRepository;

import config.ConfigHolder;

public final class NfcDataFactory implements DeferredValue {
    public static final int TYPE_DEFAULT = 0;
    public final int kind;
    public Object deviceTypeData;
    public Object repositoryProvider;
    public Object payloadData;
    public Object attributeData;

    /**
     * Argument order matters: the providers must yield an Executor, a RequestRepository, a
     * StorageProvider and a ConfigHolder in that order, or get fails with ClassCastException.
     */
    public NfcDataFactory(DeferredValue rawObserver, DeferredValue rawConnectivityDaemon, DeferredValue ExecutorProvider, DeferredValue supplierWrapper) {
        kind = 1;
        deviceTypeData = rawObserver;
        repositoryProvider = rawConnectivityDaemon;
        payloadData = ExecutorProvider;
        attributeData = supplierWrapper;
    }

    public NfcDataFactory() {
        kind = 0;
    }

    @Override
    public Object get() {
        // Every call resolves all four providers in field order and builds a new bundle.
        return new ServiceBundle((Executor)((DeferredValue)deviceTypeData).get(), (RequestRepository)((DeferredValue)repositoryProvider).get(), (StorageProvider)((DeferredValue)payloadData).get(), (ConfigHolder)((DeferredValue)attributeData).get());
    }

    @Override
    public String toString() {
        // Kind 1 falls through to the default case and uses Object.toString.
        switch(kind) {
            case TYPE_DEFAULT:
                JSONObject localJSONObject = new JSONObject();
                try {
                    byte[] deviceTypeArray = (byte[])deviceTypeData;
                    if (deviceTypeArray != null) {
                        int value;

                        // Any length other than 4 is logged and stored as -1.
                        if (deviceTypeArray.length != 4)
                        {
                            Logger2.warn("NfcUtil", "deviceTypeArray format error");
                            value = -1;
                        } else {
                            int j = deviceTypeArray.length;
                            int k;
                            value = 0;
                            for (int i = 0; i < j; i += 1)
                            {
                                // With j equal to 4 the shift reduces to (3 - i) * 8, so the bytes
                                // are read big-endian, e.g. {0x00, 0x00, 0x01, 0x02} gives 258.
                                k = (3 - i - (4 - j)) * 8;
                                // Masking with 0xFF stops negative bytes from sign-extending into
                                // the higher bits.
                                value += (deviceTypeArray[i] & 0xFF) << k;
                            }
                        }
                        // The key is written only for a non-null array; a null array leaves it out
                        // entirely.
                        localJSONObject.put("device_type_key", value);
                    }
                    HashMap localHashMap = (HashMap)attributeData;
                    if (localHashMap != null)
                    {
                        String attributeJson = NfcUtil.toJsonString(localHashMap);
                        if (!TextUtils.isEmpty(attributeJson)) {
                            // Base64.DEFAULT wraps long output and ends it with a newline, and
                            // those line breaks are kept inside the JSON string.
                            localJSONObject.put("attribute_value_key", Base64.encodeToString(attributeJson.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
                        }
                    }
                    byte[] JsonPayloadArray = (byte[])payloadData;
                    if (JsonPayloadArray != null) {
                        // A null payload leaves this key out.
                        localJSONObject.put("protocol_payload_key", Base64.encodeToString(JsonPayloadArray, Base64.DEFAULT));
                    }
                }
                catch (JSONException localJSONException)
                {
                    // Keys already put are kept, so a partial object is still returned.
                    Logger2.warn("a", "HandOffNFCData toString error.");
                }
                return localJSONObject.toString();
            default:
                return super.toString();
        }

    }
}
