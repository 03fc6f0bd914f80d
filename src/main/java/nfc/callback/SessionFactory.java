/*
 * Factory that builds an Availability from a context, a channel type and an NFC tag device record.
 */
package nfc.callback;

import android.content.Context;

import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;

public interface SessionFactory {
    Availability createSession(Context service, int channelType, NfcTagDeviceRecord deviceRecord);
}
