/*
 * Checks on a random schedule whether the stored certificates are still good enough and, if not,
 * fetches and saves a new set. doWork only posts message code 4 to the handler with a delay.
 * handleMessage, the Handler.Callback entry, then does the check and the refresh and ignores any
 * other code. The stored set is kept only when an account is present and the third certificate
 * will still be valid after another third of its lifetime. Otherwise new certificates are
 * requested using the device's hardware hash and short hardware hash.
 */
package app.calrinix;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.MyApplication;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import account.cert.AccountListener;
import account.cert.AccountModule2;
import account.cert.AccountTracker;
import account.cert.CertSavingManager;

import app.ble3.CryptoUtil;
import app.ble3.Logger2;

import identity.MiIdentityManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CertRefreshTask extends JobTask implements Handler.Callback {
    /**
     * Must be set before doWork runs, since doWork posts to this handler and locks on its looper;
     * a null value makes doWork throw, and JobTask.run logs the exception.
     */
    public Handler handler;

    @Override
    public final void doWork() {
        Logger2.d("CertRefreshJob", "Start work");
        // Holds the looper object's monitor while the message is obtained and posted, so other
        // code locking the same looper waits meanwhile.
        synchronized (handler.getLooper()) {
            Message message = handler.obtainMessage(4);
            // Reading this static field makes CryptoUtil initialize, if it has not already, before
            // the message is posted.
            BouncyCastleProvider bouncyCastleProvider = CryptoUtil.bcProvider;
            // Random delay between 100 seconds and 8 hours
            int nextInt = ThreadLocalRandom.current().nextInt(100000, 28800001);
            // The delay is in milliseconds and nextInt excludes its upper bound, so it lies from
            // 100,000 to 28,800,000 ms inclusive.
            handler.sendMessageDelayed(message, nextInt);
        }
        Logger2.d("CertRefreshJob", "End work");
    }

    /**
     * Returns true when the stored certificates are kept, or when a newly fetched set passes
     * isSavingValid and is saved. Returns false for another message code, a missing hardware hash,
     * or a fetched set that fails validation.
     */
    @Override
    public final boolean handleMessage(@NonNull Message msg) {
        int i = msg.what;
        if (i != 4) {
            Logger2.d("CertRefreshJob", "Invalid msg %d received", i);
            return false;
        }
        Logger2.d("CertRefreshJob", "handleMessage %d", 4);

        AccountTracker tracker = AccountModule2.getInstance(MyApplication.getContext());

        CertSavingManager certSavingHandler = CertSavingManager.Holder.INSTANCE;
        CertSavingManager saving = certSavingHandler;

        CertSavingManager.CertSaving localSaving = CertSavingManager.cloneSaving();
        // When the local snapshot fails isSavingValid, the validity window is skipped and the code
        // goes straight to fetching.
        boolean local = CertSavingManager.isSavingValid(localSaving);

        if (local) {
            X509Certificate thirdCert = CryptoUtil.parseCertificate(localSaving.thirdCert.getCertContent());

            Logger2.d("k", "get cert valid time...");
            // Stays 0 when the certificate cannot be parsed, so the check date below is simply the
            // current time.
            long timespan = 0L;
            if (thirdCert != null) {
                Date notBefore = thirdCert.getNotBefore();
                Date date = thirdCert.getNotAfter();
                timespan = date.getTime() - notBefore.getTime();
            }
            // The cert must stay valid for another third of its lifetime
            timespan /= 3L;
            // For a certificate valid for 90 days, timespan becomes 30 days and the check date is
            // 30 days from now, so refreshing starts once less than a third of the lifetime
            // remains.
            long timespanInFuture = System.currentTimeMillis() + timespan;

            Date dateInFuture = new Date();
            dateInFuture.setTime(timespanInFuture);
            Logger2.d("CertRefreshJob", "check cert in " + dateInFuture + "is valid or not");

            // Both conditions are needed: a certificate that is still valid is refreshed anyway
            // when no account is present.
            if (((AccountListener) tracker).hasAccount() && CryptoUtil.isCertValid(thirdCert, dateInFuture)) {
                Logger2.d("CertRefreshJob", "Cert3 is valid in " + dateInFuture);
                return true;
            }
        }

        MiIdentityManager identityManager2 = MiIdentityManager.SingletonHolder.instance;
        byte[] hashBytes = identityManager2.identityStore.getIdentityInfo().getHardwareHash();
        // Without a hardware hash no request is made and the stored certificates are left as they
        // are.
        if (hashBytes == null) {
            return false;
        }
        byte[] shorthashBytes = identityManager2.identityStore.getIdentityInfo().getShortHardwareHash();

        // Both hashes are turned into strings with the platform's default charset before the
        // request.
        CertSavingManager.CertSaving ok = CertSavingManager.fetchNewCerts(
                new String(hashBytes),
                new String(shorthashBytes)
        );
        boolean s = CertSavingManager.isSavingValid(ok);
        // Only a set that passes isSavingValid replaces the stored one; a failed fetch leaves
        // storage unchanged.
        if (s) {
            Logger2.d("CertSavingManager", "get certs from Net succeed, begin update...");
            saving.saveCerts(ok);
        }
        Logger2.d("CertRefreshJob", StringAppendHelper.appendBoolean("refresh succeed? ", s));
        return s;
    }
}
