/*
 * Phone-side NFC operation listener whose only working action writes attribute data to the current
 * tag through NfcTagAccessor. Write exceptions are caught and logged, followed by a hex dump of
 * the data, and reported as false; the remaining binding and update calls return fixed values.
 */
package app.nfc2;

import android.nfc.FormatException;

import com.xiaomi.mi_connect_service.nfc.NfcAdvertising;
import com.xiaomi.mi_connect_service.nfc.NfcOperationListener;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.io.IOException;

import app.ble3.Logger2;

public final class PhoneNfcWriter implements NfcOperationListener {

    @Override
    public final boolean onAttributeData(byte[] data) {
        try {
            // A false from writeTag, such as no tag or data too large, returns at once without the
            // hex log below.
            return NfcTagAccessor.NfcTagAccessorHolder.INSTANCE.writeTag(data);
        } catch (IOException e) {
            Logger2.debug("PhoneNfcWriter", "write error IOException");
            e.printStackTrace();
        } catch (FormatException e2) {
            e2.printStackTrace();
            Logger2.debug("PhoneNfcWriter", "write error FormatException");
        }

        Logger2.debug("PhoneNfcWriter", "\u5199\u6570\u636e\u5931\u8d25\uff1a" + PrivacyUtils2.bytesToHexString(data));
        return false;
    }

    @Override
    public final boolean onActivityBound(NfcOperationListener.Callback cb) {
        return true;
    }

    @Override
    public final boolean onAdvertisingBound(NfcAdvertising advertising) {
        return false;
    }

    @Override
    public final boolean update(byte[] data) {
        return false;
    }
}
