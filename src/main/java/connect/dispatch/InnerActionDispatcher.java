package connect.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.bluetooth.relay.RssiRelayExecutor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;
import nfc.callback.DataHandler;
import nfc.tag.NfcTagDataHandler;

import java.util.HashMap;

public final class InnerActionDispatcher implements Handler.Callback {

    public Handler handler;
    public HashMap<Integer, DataHandler> executors;

    @Override
    public final boolean handleMessage(@NonNull Message msg) {
        Logger2.debug("InnerActionDispatcherApp", "handleMessage");

        if (msg.what == 1) {

            try {
                // data params
                byte[] data = msg.getData().getByteArray("data");
                int dataFromType = msg.getData().getInt("source");
                EndPoint endPoint = msg.getData().getParcelable("endpoint");
                MiConnectAdvData checkResult = msg.getData().getParcelable("adv_data");

                DataHandler executor = this.executors.get(dataFromType);

                if (executor != null) {

                    StatusGuardInsetsListener extras = null;
                    if (dataFromType == 2) {
                        extras = new StatusGuardInsetsListener(0);
                        extras.items = new HashMap<>();
                        Integer btRssi = endPoint.rawDistance;
                        ((HashMap) extras.items).put("bt_rssi", btRssi);
                        Integer deviceType = checkResult.getDeviceType();
                        ((HashMap) extras.items).put("device_type", deviceType);
                    }

                    // dispatch it.
                    executor.handleData(data, extras);
                }
            } catch (Exception ex) {
                Logger2.error("InnerActionDispatcherApp", ex.getMessage(), ex);
            }

        }
        return false;
    }


    public static final class Holder {
        public static final InnerActionDispatcher INSTANCE;

        static {
            INSTANCE = new InnerActionDispatcher();
            // start thread
            HandlerThread thread = new HandlerThread("ACTION_DISPATCH_THREAD");
            NfcExecutorFactory nfcEexecutorFactory = new NfcExecutorFactory();
            {
                thread.start();
                INSTANCE.handler = new Handler(thread.getLooper(), INSTANCE);
            }

            // prepare executors
            INSTANCE.executors = new HashMap<>();
            {
                Context context = MyApplication.getContext();
                // nfc
                NfcTagDataHandler nfcHandler = new NfcTagDataHandler(context);
                nfcHandler.executorFactory = nfcEexecutorFactory;
                INSTANCE.executors.put(1, nfcHandler);

                // bt
                BtActionDispatcher btHandler = new BtActionDispatcher();
                {
                    IdentityCipher cache = new IdentityCipher();
                    btHandler.cipher = cache;

                    RssiRelayExecutor lastExecutor = new RssiRelayExecutor();
                    {
                        lastExecutor.farRssi = -45;
                        UwbBleAdvHelper helper = new UwbBleAdvHelper();
                        helper.data = new HashMap();
                        lastExecutor.rssiHistory = helper;
                        lastExecutor.context = context;
                        btHandler.relayTarget = lastExecutor;
                    }
                }
                INSTANCE.executors.put(2, btHandler);

            }


        }
    }
}
