/*
 * Lazily created singleton holding BLE discovery and advertising settings read from system
 * properties, plus static helpers used around GATT traffic. The helpers decode protobuf attribute
 * operations (sequence id, whether a write request's UUID passes the getSecondShort == 12 test,
 * and the JSON version such a write carries). They also compare peer protocol versions, build
 * endpoints for a governor's mode, and gate use by the current Android user.
 * getGlobalConfiguration runs once in the constructor and overwrites the defaults set just before
 * it. The advertising executor and the huanji setting are separate statics, each filled on first
 * use.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.BleUuidUtils;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;
import app.ble3.UserIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BtUtils2
  extends BtCommonUtils
{
  // cached value of the "bluetooth_support_huanji" setting, -1 until read
  public static int bluetoothSupportHuanji = -1;
  /**
   * Volatile so the double-checked locking in getInstance hands other threads a fully built
   * instance.
   */
  public static volatile BtUtils2 instance;
  /**
   * Created on the first call to getExecutorServiceOfBtAdv under EXECUTOR_LOCK; it has one thread,
   * so submitted tasks run one at a time in submission order.
   */
  public static volatile ExecutorService btAdvExecutor;
  public static String systemModel = Build.MODEL;
  public static final Long TIMEOUT_LONG = 30000L;
  public static final Long TIMEOUT_SHORT = 20000L;
  /**
   * {major, minor} pairs for isVersionAtLeast.
   */
  public static final int[] VERSION_1_12 = { 1, 12 };
  public static final int[] VERSION_1_14 = { 1, 14 };
  public static final Object EXECUTOR_LOCK = new Object();
  public boolean noNearby = false;
  public int tvMode = 0;
  public final int serviceId;
  /**
   * Minimum length isHeaderPacket accepts.
   */
  public final int minHeaderLength;
  /**
   * These defaults are replaced by getGlobalConfiguration when the matching system property is
   * set.
   */
  public int scanMode;
  public boolean discoveryWithoutAdv;
  public int advMode;
  public int advPower;
  public boolean started;
  /** Set while an app id in 0x30..0x3f is advertised; the advertiser then keeps only that id. */
  public boolean pendingFlag;
  public final ConcurrentHashMap deviceStates;
  public final Object deviceLock;
  public SystemPropertyUtil systemProperties;
  public final HashMap<BluetoothDevice, List<ConnectionInfo2>> connectionInfos;
  public final int deviceType;
  
  /**
   * Field defaults are assigned before getGlobalConfiguration because it passes the current values
   * as fallbacks; calling it earlier would make absent properties fall back to 0 and false for
   * scanMode, discoveryWithoutAdv, advMode and advPower.
   */
  public BtUtils2()
  {
    this.serviceId = 65023;
    this.minHeaderLength = 3;
    this.scanMode = 2;
    this.discoveryWithoutAdv = true;
    this.advMode = 1;
    this.advPower = 3;
    this.started = false;
    this.deviceStates = new ConcurrentHashMap<>();
    this.deviceLock = new Object();
    this.systemProperties = null;
    new HashMap<>();
    this.connectionInfos = new HashMap<>();
    // isMiTVSupportBle dereferences this field directly.
    this.systemProperties = new SystemPropertyUtil();
    this.deviceType = DeviceConstants.deviceType;
    getGlobalConfiguration();
    Logger2.debug("BtUtils", "mSystemModel is " + systemModel);
  }
  
  // returns the values present in both arrays
  public static int[] intersect(int[] first, int[] second)
  {
    int index = 0;
    // Duplicates collapse, and output order follows HashSet iteration, not input order: {1,2,2,3}
    // and {3,2,4} give 2 and 3 in set order. A null or empty side gives an empty array.
    if ((first != null) && (first.length != 0) && (second != null) && (second.length != 0))
    {
      HashSet<Integer> common = new HashSet<>();
      HashSet<Integer> firstValues = new HashSet<>();
      for (int value : first) {
        firstValues.add(value);
      }
      for (int value : second) {
        if (firstValues.contains(value)) {
          common.add(value);
        }
      }
      int[] result = new int[common.size()];
      Iterator<Integer> iterator = common.iterator();
      while (iterator.hasNext())
      {
        result[index] = iterator.next();
        index++;
      }
      return result;
    }
    return new int[0];
  }
  
  /**
   * Formats the first three bytes as signed decimals through Arrays.toString, e.g. [1, -2, 3];
   * null or fewer than three bytes give invalidIdHash.
   */
  public static String first3BytesToString(byte[] idHash)
  {
    if ((idHash != null) && (idHash.length >= 3))
    {
      byte[] prefix = new byte[3];
      System.arraycopy(idHash, 0, prefix, 0, 3);
      return Arrays.toString(prefix);
    }
    return "invalidIdHash";
  }
  
  /**
   * The unsynchronized check skips the lock once the instance is built, and the second check stops
   * two threads that both saw null from each creating one.
   */
  public static BtUtils2 getInstance()
  {
    if (instance == null) {
      synchronized (BtUtils2.class)
      {
        if (instance == null) {
          instance = new BtUtils2();
        }
      }
    }
    return instance;
  }
  
  /**
   * True only when the bytes parse as AttrOps holding a write request whose UUID gives 12 from
   * BleUuidUtils.getSecondShort. Null input, parse failures and malformed UUID text all give
   * false; UUID.fromString throws IllegalArgumentException, which the general catch handles.
   */
  public static boolean isVersionWriteRequest(byte[] value)
  {
    if (value == null)
    {
      Logger2.error("BtUtils", "value is null");
      return false;
    }
    try
    {
      AttributeProto.AttrOps ops = AttributeProto.AttrOps.parseFrom(value);
      if ((ops != null) && (ops.hasWriteReq()) && (ops.getWriteReq().getUuid() != null)
          && (BleUuidUtils.getSecondShort(UUID.fromString(ops.getWriteReq().getUuid())) == 12)) {
        return true;
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      Logger2.error("BtUtils", "InvalidProtocolBufferException");
    }
    catch (Exception e)
    {
      Logger2.error("BtUtils", "error message: " + e.getMessage());
    }
    return false;
  }
  
  /**
   * True for version 1.2 or later, including any major above 1: 1.1 gives false, 2.0 gives true.
   * Null gives false.
   */
  public static boolean isVersionAtLeast2(EndPoint endPoint)
  {
    if (endPoint == null)
    {
      Logger2.error("BtUtils", "EndPoint is null");
      return false;
    }
    int versionMajor = endPoint.versionMajor;
    return (versionMajor > 1) || ((versionMajor == 1) && (endPoint.versionMinor >= 2));
  }
  
  /**
   * Same test with a minor threshold of 8: 1.7 gives false, 1.8 gives true.
   */
  public static boolean isVersionAtLeast8(EndPoint endPoint)
  {
    if (endPoint == null)
    {
      Logger2.error("BtUtils", "EndPoint is null");
      return false;
    }
    int versionMajor = endPoint.versionMajor;
    return (versionMajor > 1) || ((versionMajor == 1) && (endPoint.versionMinor >= 8));
  }
  
  /**
   * Reads the global setting once and caches it. A null context returns false without caching, and
   * if the read throws, the cache stays -1 so the next call tries again.
   */
  public static boolean getBluetoothSupportHuanji(Context context)
  {
    boolean supported = false;
    if (context == null) {
      return false;
    }
    int cached = bluetoothSupportHuanji;
    if (cached != -1) {
      return cached == 1;
    }
    try
    {
      bluetoothSupportHuanji = Settings.Global.getInt(context.getContentResolver(), "bluetooth_support_huanji", 0);
      Logger2.info("BtUtils", "getBluetoothSupportHuanji " + bluetoothSupportHuanji);
      if (bluetoothSupportHuanji == 1) {
        supported = true;
      }
    }
    catch (Exception e)
    {
      // setting not readable, treated as unsupported
    }
    return supported;
  }
  
  public static ExecutorService getExecutorServiceOfBtAdv()
  {
    if (btAdvExecutor == null) {
      synchronized (EXECUTOR_LOCK)
      {
        if (btAdvExecutor == null) {
          btAdvExecutor = Executors.newSingleThreadExecutor();
        }
      }
    }
    return btAdvExecutor;
  }
  
  /**
   * Requires a two-element {major, minor} array: a peer at 1.13 passes VERSION_1_12 but fails
   * VERSION_1_14. A larger major wins regardless of minor.
   */
  public static boolean isVersionAtLeast(EndPoint endPoint, int[] version)
  {
    if ((endPoint != null) && (version != null) && (version.length == 2))
    {
      int versionMajor = endPoint.versionMajor;
      int requiredMajor = version[0];
      return (versionMajor > requiredMajor) || ((versionMajor == requiredMajor) && (endPoint.versionMinor >= version[1]));
    }
    Logger2.error("BtUtils", "EndPoint is null or version is wrong");
    return false;
  }
  
  /**
   * Rejects when this process's uid is above 1000 (Android's system uid) and the current user is
   * either user 0 or the kid-space user; a caller at uid 1000 or below always passes.
   */
  public static boolean isUserAllowed(Context context)
  {
    if ((UserIdUtils.getCurrentUserId() == 0) && (android.os.Process.myUid() > 1000))
    {
      Logger2.debug("BtUtils", "SYSTEM userId: " + UserIdUtils.getCurrentUserId() + ",APP USERID" + android.os.Process.myUid());
      return false;
    }
    if ((UserIdUtils.getKidSpaceId(context) == UserIdUtils.getCurrentUserId()) && (android.os.Process.myUid() > 1000))
    {
      Logger2.debug("BtUtils", "Kid Space Id: " + UserIdUtils.getKidSpaceId(context) + ", USERID" + UserIdUtils.getCurrentUserId() + " ,APP USERID " + android.os.Process.myUid());
      return false;
    }
    return true;
  }
  
  /**
   * Builds an endpoint whose flags follow the governor mode: 1 or 128 give 8, 64 gives 16, and
   * anything else gives -1. Returns null when either argument is null.
   */
  public static EndPoint createEndPoint(IGovernor governor, BluetoothDevice device)
  {
    if ((governor != null) && (device != null))
    {
      EndPoint endPoint = new EndPoint(AppDiscTypeEnum.valueOf(governor.getMode()));
      int flags;
      switch (governor.getMode())
      {
      case 1: 
      case 128: 
        flags = 8;
        break;
      case 64: 
        flags = 16;
        break;
      default: 
        flags = -1;
      }
      endPoint.flags = flags;
      endPoint.bleDevice = device;
      endPoint.setGovernor(governor);
      return endPoint;
    }
    return null;
  }
  
  /**
   * Returns the int under key ver in the JSON carried by a version write request, or 0 when the
   * request check, parsing, length check or JSON read fails.
   */
  public static int getVersionFromAttribute(byte[] value)
  {
    boolean isVersionWrite = isVersionWriteRequest(value);
    byte[] payload = null;
    if (isVersionWrite) {
      try
      {
        // Parsed a second time because isVersionWriteRequest returns only a boolean.
        AttributeProto.AttrOps ops = AttributeProto.AttrOps.parseFrom(value);
        if ((ops != null) && (ops.hasWriteReq()) && (ops.getWriteReq().getValue() != null))
        {
          byte[] rawValue = ops.getWriteReq().getValue().toByteArray();
          if ((rawValue != null) && (rawValue.length >= 2))
          {
            // two-byte little-endian length prefix
            int length = ((rawValue[1] & 0xFF) << 8) + (rawValue[0] & 0xFF);
            if (length != rawValue.length - 2)
            {
              Logger2.error("BtUtils", "getAttributeValue: length error!!");
            }
            else
            {
              byte[] content = new byte[length];
              System.arraycopy(rawValue, 2, content, 0, length);
              payload = content;
            }
          }
        }
      }
      catch (Exception e)
      {
        Logger2.error("BtUtils", "error message: " + e.getMessage());
      }
    }
    if (payload != null)
    {
      // Decoded with the platform default charset.
      String json = new String(payload);
      try
      {
        JSONObject deviceInfo = new JSONObject(json);
        Logger2.verbose("BtUtils", "deviceInfo: " + deviceInfo.toString());
        return deviceInfo.getInt("ver");
      }
      catch (JSONException e)
      {
        Logger2.error("BtUtils", "Message " + e);
        return 0;
      }
      catch (Exception e)
      {
        Logger2.error("BtUtils", "error message: " + e.getMessage());
        return 0;
      }
    }
    return 0;
  }
  
  /**
   * Returns -1 for null input or for bytes that are not valid AttrOps.
   */
  public static int getSequenceId2(byte[] value)
  {
    if (value == null)
    {
      Logger2.error("BtUtils", "value is null");
      return -1;
    }
    try
    {
      return AttributeProto.AttrOps.parseFrom(value).getSequenceId();
    }
    catch (InvalidProtocolBufferException e)
    {
      Logger2.error("BtUtils", "error message: " + e.getMessage());
      return -1;
    }
  }
  
  /**
   * A header needs at least minHeaderLength bytes, 0xFF first and a second byte below 0xFE
   * unsigned: FF 01 .. is a header, while FF FE .. (an escaped 0xFF) and FF FF .. are not.
   */
  public final boolean isHeaderPacket(byte[] value)
  {
    if (value == null) {
      return false;
    }
    if (value.length < minHeaderLength) {
      return false;
    }
    if (value[0] != GATT_CHAR_WRITE_HEADER_START_BYTE) {
      return false;
    }
    return (value[1] & 0xFF) < (GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE & 0xFF);
  }
  
  /**
   * Each property falls back to the field's current value. getInt takes the fallback first and the
   * key second, while getBoolean takes the key first.
   */
  public final void getGlobalConfiguration()
  {
    noNearby = SystemPropertyUtil.getBoolean("blegovernor.nonearby", noNearby);
    tvMode = SystemPropertyUtil.getInt(tvMode, "blegovernor.tv");
    scanMode = SystemPropertyUtil.getInt(scanMode, "blegovernor.blediscovery.scan_mode");
    discoveryWithoutAdv = SystemPropertyUtil.getBoolean("blegovernor.blediscovery.discovery_without_adv", discoveryWithoutAdv);
    advMode = SystemPropertyUtil.getInt(advMode, "blegovernor.tvbleadvertising.adv_mode");
    advPower = SystemPropertyUtil.getInt(advPower, "blegovernor.tvbleadvertising.adv_power");
  }
  
  public final void checkAdvDataVersion(MiConnectAdvData advData)
  {
    if (advData == null)
    {
      Logger2.error("BtUtils", "advData is null");
      return;
    }
    if (advData.getVersionMajor() > 1) {
      advData.getVersionMajor();
    } else if ((advData.getVersionMajor() == 1) && (advData.getVersionMinor() >= 2)) {
      advData.getVersionMinor();
    }
  }
  
  /** BleAdvertising knows modes 0 to 3. */
  public final boolean checkBleAdvParam(int bleAdvMode)
  {
    if ((bleAdvMode < 0) || (bleAdvMode > 3))
    {
      Logger2.error("BtUtils", "illegal bleAdvMode " + bleAdvMode);
      return false;
    }
    return true;
  }
  
  /**
   * True when bluetooth.chip_hw equals qca9377 or ro.vendor.miot.cap parses to an integer with bit
   * 0 set: 3 gives true, 2 gives false, and unparsable text counts as 0.
   */
  public final boolean isMiTVSupportBle()
  {
    SystemPropertyUtil properties = systemProperties;
    String chip = properties.get("bluetooth.chip_hw");
    if ((chip != null) && (chip.equals("qca9377"))) {
      return true;
    }
    String capability = properties.get("ro.vendor.miot.cap");
    if (!TextUtils.isEmpty(capability))
    {
      int capabilityBits = 0;
      try
      {
        capabilityBits = Integer.parseInt(capability);
      }
      catch (Exception e)
      {
        // malformed value, no capability bits
      }
      if ((capabilityBits & 1) == 1) {
        return true;
      }
    }
    return false;
  }
}
