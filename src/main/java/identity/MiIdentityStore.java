/*
 * Builds the identity info lazily, once, and caches it. On that first build it stores Base64 forms
 * of the short id hash and short account hash in the default shared preferences, under idHash and
 * uidHash. The method is synchronized so concurrent first callers create one instance, and the
 * volatile field publishes it to other threads.
 */
package identity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.identity.MiIdentityInfo;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.miconnect.security.MiconnectSecurity;

import java.util.Base64;

import app.ble3.Logger2;

public final class MiIdentityStore {
	public volatile MiIdentityInfo identityInfo;

	@NonNull
	public final synchronized MiIdentityInfo getIdentityInfo() {
		if (this.identityInfo != null) {
			return this.identityInfo;
		}

		identityInfo = new MiIdentityInfo();
		MiIdentityInfo identityInfo = this.identityInfo;

		// The account hash is initialized only when absent, and before it is read below.
		if (identityInfo.getShortMiAccountHash256() == null)
			identityInfo.initAccountHash256();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MiconnectSecurity.getContext());
		byte[] shortIdHash = identityInfo.getShortIdHash();
		if (shortIdHash != null) {
			String idHash = Base64.getEncoder().encodeToString(shortIdHash);
			// apply writes asynchronously, so the value may not be on disk yet when this method
			// returns.
			pref.edit().putString("idHash", idHash).apply();
			Logger2.info("MiIdentityStore", "loadMiIdentityInfo short idHash: " + new String(shortIdHash) + " hex: " +
					PrivacyUtils2.bytesToHexString(shortIdHash) + " base64: " + idHash);
		}

		byte[] shortMiAccountHash256 = identityInfo.getShortMiAccountHash256();
		if (shortMiAccountHash256 != null) {
			String uidHash = Base64.getEncoder().encodeToString(shortMiAccountHash256);
			pref.edit().putString("uidHash", uidHash).apply();
			Logger2.info("MiIdentityStore", "loadMiIdentityInfo short uidHash: " +
					PrivacyUtils2.bytesToHexString(shortMiAccountHash256) + " base64: " + uidHash);
		}
		return identityInfo;
	}
}
