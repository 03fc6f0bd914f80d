/*
 * Turns a discovered screen-casting endpoint into a ScreenCastingData record and passes it to
 * EndpointIntentDispatcher.dispatchScreenCasting. idHash, dataPrimary and dataSecondary are
 * rendered as strings with MacAddressConverter.toMacString, and the display name is read from a
 * string resource in the constructor. execute returns false after dispatching.
 */
package app.bluetooth.relay;

import android.content.Context;

import com.xiaomi.mi_connect_service.EndpointIntentDispatcher;
import com.xiaomi.mi_connect_service.R;

import executor.BaseExecutor;
import app.ble3.Logger2;
import app.ble3.MacAddressConverter;

public final class ScreenCastingExecutor extends BaseExecutor {
    public final byte[] idHash;
    // MAC
    public final byte[] macAddress;
    public byte[] dataPrimary = null;
    public byte[] dataSecondary = null;
    // device name
    public final String deviceName;

    public ScreenCastingExecutor(Context context, byte[] idHash, byte[] macAddress, byte[] dataPrimary, byte[] dataSecondary) {
        this.idHash = idHash;
        this.macAddress = macAddress;
        // The name is resolved here, so the Context is not kept in a field.
        this.deviceName = context.getResources().getString(R.string.xiaomi_tv);
        this.dataPrimary = dataPrimary;
        this.dataSecondary = dataSecondary;
    }

    @Override
    public boolean execute() {
        Logger2.info("ScreenCastingExecutor", "ScreenCastingExecutor execute");
        // A null dataPrimary or dataSecondary becomes an empty pin code or token instead of null;
        // idHash gets no such check.
        String pinCode = dataPrimary != null ? MacAddressConverter.toMacString(dataPrimary) : "";
        String token = dataSecondary != null ? MacAddressConverter.toMacString(dataSecondary) : "";

        EndpointIntentDispatcher.ScreenCastingData data = new EndpointIntentDispatcher.ScreenCastingData(
                MacAddressConverter.toMacString(idHash),
                4,
                0,
                deviceName,
                macAddress,
                pinCode,
                token);
        EndpointIntentDispatcher.dispatchScreenCasting(data);
        // The result is false whatever the dispatch does.
        return false;
    }
}
