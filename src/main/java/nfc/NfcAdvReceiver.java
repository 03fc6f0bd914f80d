/*
 * Parses a broadcast's byte extra into advertisement data and stores it on the presenter, even
 * when the result is null. It passes that data to every presenter listener only when both the
 * flags and the id hash are non-empty; otherwise it logs which check failed.
 */
package nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.util.Iterator;

import app.ble3.Logger2;

public final class NfcAdvReceiver extends BroadcastReceiver {
    public final NfcAdvPresenter presenter;

    public NfcAdvReceiver(NfcAdvPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger2.i("NfcAdvPresenter", "receive Broadcast");
        if (intent.getAction().equals("com.xiaomi.aiot.nfc.message")) {
            byte[] bytes = intent.getByteArrayExtra("com.xiaomi.aiot.nfc.extra.adv");
            NfcAdvPresenter storingPresenter = this.presenter;
            AttributeProto.AttrAdvData advData = null;
            // An absent or empty extra skips parsing, so advData stays null and overwrites any
            // earlier value on the presenter.
            if(bytes != null && bytes.length > 0)
                try {
                    AttributeProto.AttrOps ops = AttributeProto.AttrOps.parseFrom(bytes);
                    // A parsed AttrOps with no advData field also leaves advData null.
                    if(ops.hasAdvData())
                        advData = ops.getAdvData();
                }catch(InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // Parse failures are caught and logged with the bytes in hex, so the broadcast
                    // ends with a null advData rather than an exception.
                    Logger2.e("NfcAdvPresenter", "parseAdv error ,data: "+ PrivacyUtils2.bytesToHexString(bytes));
                }
            storingPresenter.advData = advData;
            AttributeProto.AttrAdvData adv = this.presenter.advData;
            if(adv == null) {
                Logger2.e("NfcAdvPresenter", "收到nfc进场广播，但没有广播包");
            } else {
                Logger2.d("NfcAdvPresenter", "-advIllegal-");
                // Checks run in this order and stop at the first failure; each failing branch
                // falls through to the data-error log below.
                if(adv.getFlags() == null) {
                    Logger2.d("NfcAdvPresenter", "adv.getFlags()==null");
                }else if(adv.getFlags().toByteArray().length <= 0) {
                    Logger2.d("NfcAdvPresenter", "adv.getFlags().toByteArray().length<=0");
                }else if(adv.getIdHash() == null) {
                    Logger2.d("NfcAdvPresenter", "adv.getIdHash()==null");
                }else if(adv.getIdHash().toByteArray().length > 0){
                    NfcAdvPresenter publishingPresenter = this.presenter;
                    // Holding listenerLock while iterating keeps release from clearing the set
                    // mid-loop; the return skips the data-error log.
                    synchronized(publishingPresenter.listenerLock){
                        Logger2.d("NfcAdvPresenter", "--publishAdvForListeners--listener.size : " + publishingPresenter.listeners.size());
                        Iterator iterator = publishingPresenter.listeners.iterator();
                        while(iterator.hasNext())
                            ((AdvCallbacks.AdvListener)iterator.next()).onAdvReceived(publishingPresenter.advData);
                        return;
                    }
                }else{
                    Logger2.d("NfcAdvPresenter", "adv.getIdHash().toByteArray().length<=0");
                }
                Logger2.e("NfcAdvPresenter", "解析出广播包，但存在数据异常");
            }
        }
    }
}
