/*
 * Reads stored verification records for one pair of hashes from the device database and copies
 * them into the manager's keyStatuses map. It is meant to run on its own thread. Each record's
 * endpoint hash becomes a BigInteger key mapped to the status decoded from its stored code. A
 * missing DAO ends the task quietly. A SQLite failure is logged and leaves the map unchanged.
 */
package identity;

import android.database.sqlite.SQLiteException;

import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataBase;
import com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao;
import device.VerifiedDeviceData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

public final class LoadDataTask implements Runnable {
	public final VerifiedDeviceManager manager;
	public final byte[] idHash;
	public final byte[] accountHash;

	public LoadDataTask(VerifiedDeviceManager verifiedDeviceManager, byte[] idHash, byte[] accountHash) {
		this.manager = verifiedDeviceManager;
		this.idHash = idHash;
		this.accountHash = accountHash;
	}

	@Override
	public final void run() {
		Logger2.debug("VerifiedDeviceManager", "load data in new thread.");
		VerifiedDeviceManager verifiedDeviceManager = manager;
		VerifiedDeviceDataDao verifiedDeviceDataDao = VerifiedDeviceDataBase.getInstance(verifiedDeviceManager.context).getVerifiedDeviceDataDao();
		if (verifiedDeviceDataDao == null) {
			return;
		}
		// Starting from an empty list means a failed query falls through to a loop that does
		// nothing.
		List dataList = new ArrayList();
		try {
			dataList = verifiedDeviceDataDao.getVerifiedDeviceData(this.idHash, this.accountHash);
		} catch (SQLiteException e) {
			Logger2.error("VerifiedDeviceManager", e.getMessage(), e);
			e.printStackTrace();
		}
		Iterator it = dataList.iterator();
		while (it.hasNext()) {
			VerifiedDeviceData verifiedDeviceData = (VerifiedDeviceData) it.next();
			byte[] key = verifiedDeviceData.endpointIdHash;
			int status = verifiedDeviceData.verifiedStatus;
			ConcurrentHashMap<BigInteger, MiIdentityEnum.VerifyStatus> statuses = verifiedDeviceManager.keyStatuses;
			// Later records with the same endpoint hash overwrite earlier ones. BigInteger reads
			// the bytes as a signed big-endian value, so {0,1} and {1} map to the same key.
			statuses.put(new BigInteger(key), MiIdentityEnum.VerifyStatus.valueOf(status));
		}
	}
}
