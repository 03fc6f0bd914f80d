package com.xiaomi.continuity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** Gives this app's package a signing certificate, as an installed app has (callers' AppInfo needs one). */
public final class TestApps {
    private TestApps() { }

    public static void signOwnPackage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(readCert())});
        info.signingInfo = signingInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static byte[] readCert() throws Exception {
        try (InputStream in = TestApps.class.getResourceAsStream("test-cert.der")) {
            return in.readAllBytes();
        }
    }
}
