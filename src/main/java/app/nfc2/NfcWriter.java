/*
 * Routes NFC operations to the shared controller: it adds and removes completion listeners and
 * writes or rewrites NDEF data, and it skips a rewrite whose bytes match the last successful
 * write.
 */
package app.nfc2;

import java.util.Arrays;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.nfc.NfcAdvertising;
import com.xiaomi.mi_connect_service.nfc.NfcOperationListener;

/**
 * NFC 设备信息写入实现类
 */
public final class NfcWriter implements NfcOperationListener {
    @Override
    public final boolean onActivityBound(final Callback callback) {
        // getInstance runs before the null check, so even a null callback creates the controller
        // or queues a rebind.
        final NfcController controller = NfcController.getInstance();
        if (callback == null) {
            return false;
        }
        return controller.listeners.add(callback);
    }

    /**
     * @param updata 待写入的信息
     * @return  写入结果
     */
    @Override
    public final boolean onAttributeData(final byte[] updata) {
        Logger2.e("TvNfcWriter", "---write---: ");
        return NfcController.getInstance().writeDataToNfc(updata);
    }

    @Override
    public final boolean onAdvertisingBound(NfcAdvertising advertising) {
        final NfcController controller = NfcController.getInstance();
        return controller.listeners.remove(advertising);
    }

    /**
     * @param upDate 待更新的信息
     * @return 更新结果，与上次写入的数据相同时直接返回成功
     */
    @Override
    public final boolean update(final byte[] upDate) {
        Logger2.e("TvNfcWriter", "---update---: ");
        final NfcController controller = NfcController.getInstance();
        Logger2.d("TvNfcController", "-updateDataToNfc-");
        byte[] lastData;
        synchronized (controller.dataLock) {
            lastData = controller.lastData;
        }
        boolean result;
        // lastData is set only after a successful write, so the first update always writes.
        // Identical bytes return true without contacting the service, even if the set of connected
        // devices has changed since then.
        if (lastData != null && Arrays.equals(lastData, upDate)) {
            Logger2.d("TvNfcController", "-updateDataToNfc-data duplicate");
            result = true;
        } else {
            result = controller.writeDataToNfc(upDate);
        }
        return result;
    }
}
