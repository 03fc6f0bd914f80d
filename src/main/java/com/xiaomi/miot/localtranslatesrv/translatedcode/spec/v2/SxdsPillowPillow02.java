/*
 * Translates between spec identifiers (siid, piid) and a device's own property and method names
 * for a pillow with power, working mode and time, heating, massage and audio volume. A read first
 * calls encodeGetPropertyParam to get the device property name. decodeGetPropertyValue then
 * converts the raw reply, and decodePropertyChangedInternal turns a pushed property name back into
 * its pair. Writes and actions fill a JSONObject with a method name and a params array. Every
 * method passes pairs or names it does not recognise to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SxdsPillowPillow02 extends DefaultTranslatedDevice {

  /**
   * Device-side property names. Each string is used both to request a value and to recognise a
   * pushed change, so the encode and decode mappings must stay in step.
   */
  public static final String POWER_STATUS = "power_status";
  public static final String PILLOW_WORKING_MODE = "pillow_working_mode";
  public static final String PILLOW_WORKING_TIME = "pillow_working_time";
  public static final String HEATING_STATUS = "heating_status";
  public static final String HEATING_TEMPERATURE = "heating_temperature";
  public static final String MASSAGE_LEVEL = "massage_level";
  public static final String MASSAGE_MODE = "massage_mode";
  public static final String AUDIO_VOLUME = "audio_volume";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    // Grouped by siid: 2 holds power, working mode and working time; 3 holds heating status,
    // heating temperature, massage level and massage mode; 4 holds audio volume. These match the
    // names encodeGetPropertyParam returns.
    if (siid == 2) {
      if (piid == 1) {
        // Power arrives as an integer and only 1 decodes to true, so 0 or any other number reads
        // as false.
        return ValueFormat.toInteger(value) == 1;
      } else if (piid == 2 || piid == 3) {
        return ValueFormat.toInteger(value);
      }
    } else if (siid == 3) {
      if (piid == 1 || piid == 2 || piid == 3 || piid == 4) {
        return ValueFormat.toInteger(value);
      }
    } else if (siid == 4) {
      if (piid == 1) {
        return ValueFormat.toInteger(value);
      }
    }
    // Unhandled pairs go to the base decoder, including siid 5, which is used here only for
    // actions.
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    // Inverse of encodeGetPropertyParam: a pushed name becomes its (siid, piid) pair, e.g.
    // massage_mode becomes (3, 4).
    switch (key) {
      case POWER_STATUS:
        return createSpecProperty(2, 1);
      case PILLOW_WORKING_MODE:
        return createSpecProperty(2, 2);
      case PILLOW_WORKING_TIME:
        return createSpecProperty(2, 3);
      case HEATING_STATUS:
        return createSpecProperty(3, 1);
      case HEATING_TEMPERATURE:
        return createSpecProperty(3, 2);
      case MASSAGE_LEVEL:
        return createSpecProperty(3, 3);
      case MASSAGE_MODE:
        return createSpecProperty(3, 4);
      case AUDIO_VOLUME:
        return createSpecProperty(4, 1);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }

  /**
   * Unknown piids inside a known siid fall out of the if chain and reach the base class, just like
   * unknown siids.
   */
  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return POWER_STATUS;
      } else if (piid == 2) {
        return PILLOW_WORKING_MODE;
      } else if (piid == 3) {
        return PILLOW_WORKING_TIME;
      }
    } else if (siid == 3) {
      if (piid == 1) {
        return HEATING_STATUS;
      } else if (piid == 2) {
        return HEATING_TEMPERATURE;
      } else if (piid == 3) {
        return MASSAGE_LEVEL;
      } else if (piid == 4) {
        return MASSAGE_MODE;
      }
    } else if (siid == 4) {
      if (piid == 1) {
        return AUDIO_VOLUME;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  /**
   * Only some readable pairs are written here; (2, 3) working time and (3, 2) heating temperature
   * are not matched and reach the base class.
   */
  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
      throws IotException, JSONException {
    if (siid == 2) {
      if (piid == 1) {
        // value must be a Boolean or the cast throws ClassCastException; true is sent as 1 and
        // false as 0, mirroring how (2, 1) is decoded on read.
        data.put("method", "power_control").put("params",
            new JSONArray().put(((Boolean)value).booleanValue() ? 1 : 0));
        return;
      }
      if (piid == 2) {
        // The remaining writes pass the spec value through unchanged as the single element of
        // params.
        data.put("method", "pillow_working_mode_control").put("params",
            (new JSONArray()).put(value));
        return;
      }
    } else if (siid == 3) {
      if (piid == 1) {
        data.put("method", "heating_control").put("params", (new JSONArray()).put(value));
        return;
      }
      if (piid == 3) {
        data.put("method", "massage_level_control").put("params", (new JSONArray()).put(value));
        return;
      }
      if (piid == 4) {
        data.put("method", "massage_mode_control").put("params", (new JSONArray()).put(value));
        return;
      }
    } else if (siid == 4) {
      if (piid == 1) {
        data.put("method", "audio_volume_control").put("params", (new JSONArray()).put(value));
        return;
      }
    }
    super.fillSetPropertyData(siid, piid, value, data);
  }

  /**
   * SneakyThrows lets the checked JSONException declared by JSONObject.put escape even though the
   * throws clause lists only IotException.
   */
  @SneakyThrows
  @Override
  public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject data)
      throws IotException {
    // Both actions of service 5 call the same device method and differ only in its argument:
    // action 1 sends 1 and action 2 sends 2. The caller's params are ignored.
    if (siid == 5) {
      if (piid == 1) {
        data.put("method", "audio_song_control").put("params", (new JSONArray()).put(1));
        return;
      }
      if (piid == 2) {
        data.put("method", "audio_song_control").put("params", (new JSONArray()).put(2));
        return;
      }
    }
    super.fillExecuteActionData(siid, piid, params, data);
  }
}
