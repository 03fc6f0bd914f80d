/*
 * Maps property 2.1 of an on/off plug to the key "channel_0". Replies are read as booleans, change
 * reports resolve to 2.1, and writes become toggle_plug with the channel name and "on" or "off".
 * Other pairs fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiPlugMitw01 extends DefaultTranslatedDevice {
	@Override
	public String encodeGetPropertyParam(int siid, int piid)
			throws IotException {
		if (siid == 2) {
			if (piid == 1) {
				return "channel_0";
			}
		}
		return super.encodeGetPropertyParam(siid, piid);
	}

	@Override
	public Object decodeGetPropertyValue(int siid, int piid,
			Object pic) throws IotException {
		if (siid == 2) {
			if (piid == 1) {
				return ValueFormat.toBoolean(pic);
			}
		}
		return super.decodeGetPropertyValue(siid, piid, pic);
	}

	@Override
	public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
		switch (iotKey) {
		case "channel_0":
			return createSpecProperty(2, 1);
		}
		return super.decodePropertyChangedInternal(iotKey);
	}

	@Override
	public void fillSetPropertyData(int siid, int piid, Object pic,
			JSONObject jo) throws IotException {
		try {
			if (siid == 2 && piid == 1) {
				JSONArray ja = new JSONArray();
				ja.put("channel_0");
				// pic must be a Boolean here; true produces params ["channel_0", "on"].
				ja.put(((Boolean)pic).booleanValue() ? "on" : "off");
				jo.put( "method", "toggle_plug");
				jo.put("params", ja);
				return;
			}
			super.fillSetPropertyData(siid, piid, pic, jo);
		} catch (Throwable e) {
			// Catches superclass errors and JSONException alike and rethrows the same object
			// without wrapping.
			throw rethrow(e);
		}
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
