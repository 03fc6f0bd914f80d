/*
 * Looks up the device's NFC adapter when the activity is created and turns the activity lifecycle
 * into hooks for subclasses. onCreate, onNewIntent, onPause and onResume are final, so subclasses
 * act only through onSetupNfc, onTagIntent, onPauseNfc and onResumeNfc. onCreate sets nfcAdapter
 * and activity before it calls onSetupNfc.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ble3.Logger2;

public abstract class BaseNfcActivity extends AppCompatActivity {

    public NfcAdapter nfcAdapter = null;
    /**
     * Refers back to this instance once onCreate has run, and is null before that.
     */
    public BaseNfcActivity activity = null;

    public abstract void onSetupNfc();

    public abstract void onResumeNfc();

    public abstract void onPauseNfc();

    public abstract void onTagIntent(Intent intent);

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Lets the window draw under a translucent status bar.
        window.addFlags(flags);
        //判断设备是否支持 NFC 功能
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            //获取 NfcAdapter 单例对象
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                Logger2.error("NfcUtil", "nfcAdapter is null !");
            }
            if (nfcAdapter == null) {
                Logger2.error("NfcUtil", "Not support Nfc Function.");
                finish();
            }
        } else {
            Logger2.error("NfcUtil", "Not support Nfc Function.");
            finish();
        }
        //获取 NfcAdapter 单例对象
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        activity = this;
        // This is also called when finish() ran above, because finish() does not end onCreate. An
        // implementation must therefore cope with a null nfcAdapter.
        onSetupNfc();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("Nfc-BaseNfcActivity", "BaseNfcActivity onNewIntent");
        //判断消息是否为空，为空则跳出方法
        if (null == intent) {
            // A null intent is ignored rather than forwarded.
            return;
        }
        //查看 Intent 的 Action 是否为"android.nfc.action.TAG_DISCOVERED"
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // Only ACTION_TAG_DISCOVERED reaches the subclass; NDEF and tech discovery intents are
            // dropped without a log.
            onTagIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger2.debug("Nfc-BaseNfcActivity", "BaseNfcActivity onPause");
        onPauseNfc();
    }


    @Override
    public final void onResume() {
        super.onResume();
        Logger2.debug("Nfc-BaseNfcActivity", "onResume");
        onResumeNfc();
    }

    @Override
    public final void finish() {
        super.finish();
        Logger2.debug("Nfc-BaseNfcActivity", "BaseNfcActivity finish");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.debug("Nfc-BaseNfcActivity", "BaseNfcActivity onDestroy");
    }
}
