/*
 * A started, non-bindable service that receives the MiTouch intents and passes their extras to
 * native code. onStartCommand ignores null intents and empty actions, and sends each of the three
 * known actions to its own handler. Each handler reads int or string extras, maps the strings to
 * ints through NfcUtils, NfcReaderType and NfcWorkMode, and calls NfcSysWrapper.
 */
package com.wrapper.nfc;

import static com.wrapper.nfc.NfcConstants.ACTION_MITOUCH_ERROR;
import static com.wrapper.nfc.NfcConstants.ACTION_MITOUCH_STATE_CHANGED;
import static com.wrapper.nfc.NfcConstants.ACTION_MITOUCH_TRANSMIT_DONE;
import static com.wrapper.nfc.NfcConstants.EXTRA_ERROR_TYPE;
import static com.wrapper.nfc.NfcConstants.EXTRA_NFC_MODE;
import static com.wrapper.nfc.NfcConstants.EXTRA_PEER_TYPE;
import static com.wrapper.nfc.NfcConstants.EXTRA_PEER_URL;
import static com.wrapper.nfc.NfcConstants.EXTRA_TRANSMIT_STATE;
import static com.wrapper.nfc.NfcErrorType.NFC_MITOUCH_ERROR_NONE;
import static com.wrapper.nfc.NfcStateType.NFC_MITOUCH_STATE_NONE;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;

public class NfcRcvService extends Service {
    private static final String TAG = "lyra-" + NfcRcvService.class.getSimpleName();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent when it restarts a sticky service, so there is
        // nothing to dispatch.
        if (intent == null) {
            Log.w(TAG, "intent is null,return!");
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        // A switch on a null String throws, so the empty check has to come before handleAction.
        if (!TextUtils.isEmpty(action)) {
            handleAction(intent, action);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleAction(@NonNull Intent intent, String action) {

        // Any other action falls through without effect.
        switch (action) {
            case ACTION_MITOUCH_TRANSMIT_DONE: {
                handleTransmitDone(intent);
                break;
            }
            case ACTION_MITOUCH_STATE_CHANGED: {
                handleStateChanged(intent);
                break;
            }
            case ACTION_MITOUCH_ERROR: {
                handleError(intent);
                break;
            }
        }
    }

    private void handleError(@NonNull Intent intent) {
        // A missing extra becomes NFC_MITOUCH_ERROR_NONE (0) and is still forwarded.
        int errorType = intent.getIntExtra(EXTRA_ERROR_TYPE, NFC_MITOUCH_ERROR_NONE);
        Log.i(TAG, "handleError,errorType:" + errorType);
        NfcSysWrapper.onNfcErrorOccur(errorType);
    }

    private void handleStateChanged(@NonNull Intent intent) {
        // A missing extra becomes NFC_MITOUCH_STATE_NONE (0) and is still forwarded.
        int state = intent.getIntExtra(EXTRA_TRANSMIT_STATE, NFC_MITOUCH_STATE_NONE);
        Log.i(TAG, "handleStateChanged,state:" + state);
        NfcSysWrapper.onNfcStateChange(state);
    }

    private void handleTransmitDone(@NonNull Intent intent) {
        // Any of the three extras may be absent. The mappers turn an empty or null URL into "", a
        // peer type into NFC_READER_UNKNOWN and a mode into NFC_WORK_MODE_READER.
        String peerUrl = intent.getStringExtra(EXTRA_PEER_URL);
        String peerType = intent.getStringExtra(EXTRA_PEER_TYPE);
        String nfcMode = intent.getStringExtra(EXTRA_NFC_MODE);

        // The full peer URL is logged only at debug level, and the type and mode at info level.
        Log.d(TAG, "" + peerUrl);

        Log.i(TAG, "peerType:" + peerType + " nfcMode:" + nfcMode);

        NfcSysWrapper.onNfcTransmit(NfcUtils.getNfcDataFromUrl(peerUrl), NfcReaderType.getNfcReaderType(peerType), NfcWorkMode.getNfcWorkMode(nfcMode));

    }
}
