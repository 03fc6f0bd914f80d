/*
 * Writes one verification record to the device database; the task is meant to run on its own
 * thread. It stores the hashes, endpoint key and status captured at construction, with the status
 * saved as its numeric code. A missing DAO skips the write. A SQLite failure is only logged.
 */
package identity;

import android.database.sqlite.SQLiteException;

import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataBase;
import com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao;
import device.VerifiedDeviceData;

import app.ble3.Logger2;

public final class SaveDataTask implements Runnable {
	public final VerifiedDeviceManager manager;
	public final byte[] idHash;
	public final byte[] accountHash;
	public final byte[] key;
	public final MiIdentityEnum.VerifyStatus verifyStatus;

	public SaveDataTask(VerifiedDeviceManager verifiedDeviceManager, byte[] idHash, byte[] accountHash, byte[] key, MiIdentityEnum.VerifyStatus verifyStatus) {
		this.manager = verifiedDeviceManager;
		this.idHash = idHash;
		this.accountHash = accountHash;
		this.key = key;
		this.verifyStatus = verifyStatus;
	}

	@Override
	public final void run() {
		Logger2.debug("VerifiedDeviceManager", "save data in new thread.");
		int code = verifyStatus.getCode();
		VerifiedDeviceData verifiedDeviceData = new VerifiedDeviceData(0);
		// The row id is left unset for the insert.
		verifiedDeviceData.rowId = null;
		verifiedDeviceData.accountHash = idHash;
		verifiedDeviceData.idHash = accountHash;
		verifiedDeviceData.endpointIdHash = key;
		verifiedDeviceData.verifiedStatus = code;
		VerifiedDeviceDataDao verifiedDeviceDataDao = VerifiedDeviceDataBase.getInstance(manager.context).getVerifiedDeviceDataDao();
		if (verifiedDeviceDataDao == null) {
			return;
		}
		try {
			// Each run does one insert. Whether an existing row is replaced depends on the DAO's
			// conflict rule.
			verifiedDeviceDataDao.insert(verifiedDeviceData);
		} catch (SQLiteException e) {
			Logger2.error("VerifiedDeviceManager", e.getMessage(), e);
			e.printStackTrace();
		}
	}
}
