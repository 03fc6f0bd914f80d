/*
 * Tracks device verification status in memory. Keys are device hashes of at least three bytes,
 * passed through ByteUtils.ensureThreeBytes when longer and read as a BigInteger. updateStatus
 * stores a new status and returns the previous one. lookupStatus treats absent or short hashes as
 * VERIFIED_UNKNOWN. If the account hash is non-empty, construction starts a thread that fills
 * keyStatuses from the database. Lookups read idHashStatuses, which updateStatus fills.
 */
package identity;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.ScanStateListener;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.ByteUtils;
import app.ble3.Logger2;

public final class VerifiedDeviceManager {
	public final Context context;

	public final ScanStateListener identity;
	public final ConcurrentHashMap<BigInteger, MiIdentityEnum.VerifyStatus> idHashStatuses;
	public final ConcurrentHashMap<BigInteger, MiIdentityEnum.VerifyStatus> keyStatuses;
	public final ConcurrentHashMap<BigInteger, Pair<Long, Integer>> attempts;

	/**
	 * Escalating durations in milliseconds: 10 s, 1 min, 10 min, 1 h, 6 h and 24 h.
	 */
	public static final long[] timeoutsMillis = {10000, 60000, 600000, 3600000, 21600000, 86400000};

	public VerifiedDeviceManager(Context context, ScanStateListener identity) { //context - Context, identity - MiIdentityManager
		this.context = context;
		this.identity = identity;
		this.idHashStatuses = new ConcurrentHashMap<>();
		this.keyStatuses = new ConcurrentHashMap<>();
		this.attempts = new ConcurrentHashMap<>();

		// The listener must be a MiIdentityManager, or this cast throws ClassCastException.
		MiIdentityManager identityManager = (MiIdentityManager) identity;
		byte[] accountHash = identityManager.getAccountHash();
		byte[] idHash = identityManager.getIdHash2();
		// accountHash must be non-null. An empty one means no login, so nothing is loaded.
		if (accountHash.length == 0) {
			Logger2.info("VerifiedDeviceManager", "current device is not login");
		} else {
			Runnable loadTask = new LoadDataTask(this, accountHash, idHash);
			// Loading runs on a new thread, so keyStatuses can still be empty right after
			// construction.
			Thread thread = new Thread(loadTask, "LoadingThread");
			thread.start();
		}
	}

	public final MiIdentityEnum.VerifyStatus updateStatus(byte[] idHash, MiIdentityEnum.VerifyStatus status) {
		if (idHash == null || idHash.length < 3) {
			return MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
		}

		if (idHash.length > 3) {
			idHash = ByteUtils.ensureThreeBytes(idHash);
		}

		// The old status is read before the put, so the caller gets the previous value, or
		// VERIFIED_UNKNOWN if there was none.
		VerifyResult result = lookupStatus(idHash);
		BigInteger bigInteger = new BigInteger(idHash);
		idHashStatuses.put(bigInteger, status);
		return result.status;
	}

	public final VerifyResult lookupStatus(byte[] idHash) {
		String description;
		VerifyResult result = new VerifyResult();
		if (idHash == null || idHash.length < 3) {
			result.status = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
			Logger2.debug("VerifiedDeviceManager", "endpointIdHash is empty or too short");
			return result;
		}

		if (idHash.length > 3) {
			idHash = ByteUtils.ensureThreeBytes(idHash);
		}

		// A hash never updated has no entry and falls back to VERIFIED_UNKNOWN below.
		MiIdentityEnum.VerifyStatus status = idHashStatuses.get(new BigInteger(idHash));
		if (status == null) {
			status = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
		}

		result.status = status;
		// Success logs at debug level and any other status at warn level.
		if (MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED == status) {
			description = status.getDescription();
			Logger2.debug("VerifiedDeviceManager", "VerifyDevice from cache, idHash = %s, result = %s", new String(idHash), description);
			return result;
		}

		description = status.getDescription();
		Logger2.warn("VerifiedDeviceManager", "VerifyDevice from cache, idHash = %s, result = %s", new String(idHash), description);

		return result;
	}

	public static final class VerifyResult {
		public MiIdentityEnum.VerifyStatus status;

		public boolean pending = false;
	}
}
