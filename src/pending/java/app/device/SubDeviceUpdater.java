/*
 * Applies one page of a sub-device list response to the matching devices in DeviceManager's shared
 * list, then asks LocalManager for the next page. Each listed entry is matched by did against that
 * list. A match is marked online or offline, tied to this updater's device through its k value,
 * and given that device's o value. Paging follows the response's index and total, so each
 * processed page triggers the request for the next.
 */
package app.device;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miot.local.sdk.device.HttpDevice;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubDeviceUpdater {
    public final LocalManager loader;
    public final HttpDevice device;

    public SubDeviceUpdater(LocalManager loader, HttpDevice device) {
        this.loader = loader;
        this.device = device;
    }

    public final void updateSubDevices(String response) {
        if (TextUtils.isEmpty(response)) return;
        try {
            JSONObject json = new JSONObject(response);
            // A response without a code counts as success; any nonzero code is only logged.
            if (!json.has("code") || json.getInt("code") == 0) {
                Log.d("LocalManager", "getSubDeviceList response " + response);
                JSONObject result = json.getJSONObject("result");
                JSONArray subDeviceArray = result.getJSONArray("device");
                for (int j = 0, n = subDeviceArray.length(); j < n; j++) {
                    HttpDevice device = this.device;
                    for (HttpDevice subDevice : (CopyOnWriteArrayList<HttpDevice>) DeviceManager.getInstance().devices) {
                        JSONObject subDeviceJson = subDeviceArray.getJSONObject(j);
                        // A missing did or online key throws JSONException, which abandons the
                        // rest of the page and the next-page request.
                        if (subDevice.k.equals(subDeviceJson.getString("did"))) {
                            if (subDeviceJson.getBoolean("online")) {
                                subDevice.q = 0;
                                subDevice.p = true;
                            } else {
                                // q counts consecutive offline reports for this device, and an
                                // online report resets it to 0.
                                subDevice.q++;
                                subDevice.p = false;
                            }
                            subDevice.r = device.k;
                            subDevice.t = true;
                            subDevice.o = device.o;
                            break;
                        }
                    }
                }
                // Request the next page while more sub-devices remain
                if (result.getInt("index") + 1 < result.getInt("total"))
                    LocalManager.requestSubDeviceList(loader, device, result.getInt("index") + 1);
            } else
                Log.e("LocalManager", "getSubDeviceList error " + response);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
