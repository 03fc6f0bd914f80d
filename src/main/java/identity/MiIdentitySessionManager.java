/*
 * Looks up sessions by UUID in a map. When none is stored it logs a warning and returns null.
 */
package identity;

import java.util.HashMap;
import java.util.UUID;

import app.ble3.Logger2;

public final class MiIdentitySessionManager {

	public MiIdentityManager store;

	/**
	 * Must be assigned before getSession is called, which dereferences it.
	 */
	public HashMap sessions;

	public final BaseSession getSession(UUID uuid) {
		Logger2.debug("MiIdentitySessionManager", "getSession: %s", uuid);
		BaseSession baseSession = (BaseSession) this.sessions.get(uuid);
		if (baseSession != null) {
			return baseSession;
		}
		Logger2.warn("MiIdentitySessionManager", "Session %s not found", uuid);
		return null;
	}
}
