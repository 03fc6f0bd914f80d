/*
 * Hands out one lazily created NFC operation listener per platform type: type 2 gets a
 * PhoneNfcWriter, type 1 an NfcWriter, and any other value throws IllegalArgumentException.
 * Creation is synchronized on NfcEventRouter.class, so it shares that monitor with any other code
 * locking on that class.
 */
package app.nfc2;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.nfc.NfcOperationListener;

public final class NfcControllerFactory {
    public PhoneNfcWriter phoneController;
    public NfcWriter tvController;

    public NfcControllerFactory() {
    }

    public final NfcOperationListener getController(int platformType) {
        if (platformType == 2) {
            synchronized (NfcEventRouter.class) {
                if (this.phoneController == null) {
                    this.phoneController = new PhoneNfcWriter();
                }

                return this.phoneController;
            }
        } else if (platformType == 1) {
            synchronized (NfcEventRouter.class) {
                if (this.tvController == null) {
                    MyApplication.getContext();
                    this.tvController = new NfcWriter();
                }

                return this.tvController;
            }
        } else {
            throw new IllegalArgumentException("illegal argument,type must be PLATFORM_PHONE or PLATFORM_TV");
        }
    }

    public static final class NfcControllerFactoryHolder {
        /**
         * Single shared factory, created on first use of the holder class.
         */
        public static final NfcControllerFactory INSTANCE = new NfcControllerFactory();
    }
}
