/*
 * Broadcasts a found-endpoint intent for a VoIP relay device. The intent carries the MAC as text,
 * a discovery type of 4, the raw idHash when present and a display name taken from resources. Only
 * receivers holding the RECEIVE_ENDPOINT permission get it, and execute returns true once it is
 * sent.
 */
package app.bluetooth.relay;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mi_connect_service.R;

import executor.BaseExecutor;
import app.ble3.Logger2;
import app.ble3.MacAddressConverter;

public final class VoIPRelayExecutor extends BaseExecutor {

    public final Context context;
    public final byte[] idHash;
    public final byte[] macAddress;

    public VoIPRelayExecutor(Context context, byte[] idHash, byte[] macAddress) {
        this.context = context;
        this.idHash = idHash;
        this.macAddress = macAddress;
    }

    @Override
    public boolean execute() {
        Intent i = new Intent("com.xiaomi.mi_connect_service.nfc_voip_relay_endpoint_found");
        i.putExtra("mac", MacAddressConverter.toMacString(this.macAddress));
        i.putExtra("disctype", 4);
        // With a null idHash the idhash extra is left out entirely, so receivers must test for it
        // rather than expect a null value.
        if (this.idHash != null) {
            i.putExtra("idhash", this.idHash);
        }
        i.putExtra("name", context.getResources().getString(R.string.xiaomi_nfc_tag_device));
        // Together these flags let the broadcast reach background and stopped apps at foreground
        // priority.
        i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        this.context.sendBroadcast(i, "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");
        Logger2.debug("VoIPRelayExecutor", "dispatch voip relay intent");
        return true;
    }
}
