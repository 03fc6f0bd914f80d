/*
 * Static Wi-Fi helpers for P2P, hotspot, scanning and latency control, most of which reach hidden
 * platform or vendor APIs by reflection and fall back to defaults or null when those APIs are
 * missing. Device capability flags are computed once, in field order, when the class loads, from
 * system properties, resources and the interconnection service. Later checks read those flags,
 * such as the channel tests used by isP2PGOFreqConnectable and getRecommendedHostChannel.
 * Low-latency state is shared through volatile fields: LowLatencyListenerHandler sets it and
 * recoverLowLatency reads and clears it. Network lookups parse `ip neigh` output or walk
 * NetworkInterface addresses, with retry and ping helpers for slow links.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixleria.wifi.p2p.WindowHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executor;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.ble3.Reflect;
import app.ble3.SystemPropertyUtil;

import app.interconnect.InterconnectionManager;

import wifi.governor.LocalHotspotManager;
import wifi.governor.StationManager;
import wifi.governor.WifiApConfig;

/**
 * Static fields initialise in textual order, so a flag that reads an earlier field (context,
 * productName, firstApiLevel, p2pSupportsChannel165) must stay declared below it.
 */
public final class WifiGovernorCommon {
	private static final String TAG = "WifiGovernor: Common";

	/**
	 * Not assigned here; recoverLowLatency unregisters it from WifiManager when it is non-null on
	 * new enough SDKs.
	 */
	public static Object lowLatencyLockListener;
	public static final Context context = MyApplication.getContext();
	/**
	 * Stays null when the application context is unavailable, so every method that uses it
	 * directly checks for null first.
	 */
	public static final WifiManager wifiManager = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService("wifi");
	/**
	 * Q or older on non-TV devices query isDualBandSupported, and all other cases query
	 * is5GHzBandSupported; Boolean.FALSE is the fallback value, so a missing method reads as no 5
	 * GHz support.
	 */
	public static final boolean dualBandSupported = ((Boolean) Reflect.invokeOrDefault(wifiManager, Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && DeviceConstants.deviceType != 2 ? "isDualBandSupported" : "is5GHzBandSupported", Boolean.FALSE)).booleanValue();
	/**
	 * The property defaults to "0", so a device without it gets first API level 0 and fails the
	 * level-31 test in inP2pConnectWhiteList.
	 */
	public static final int firstApiLevel = Integer.parseInt(SystemPropertyUtil.get("ro.product.first_api_level", "0"));
	public static final String productName = SystemPropertyUtil.get("ro.product.name", "");
	public static final String[] qcomP2pWhiteList = {"unicorn", "mayfly", "thor", "zeus", "cupid", "ingres", "zizhan", "dagu", "diting"};
	public static final String[] p2pChannel165WhiteList = {"nabu", "enuma", "elish", "dagu", "pipa", "daumier", "xaga", "xagapro", "rubens", "matisse", "plato", "corot", "rothko", "degas"};
	/**
	 * Volatile cache filled lazily by getP2pValidMac; an empty or null value makes the next call
	 * read the interface again.
	 */
	public static volatile String cachedP2pMac = null;
	/**
	 * Without DBS support the flag is true without reading any resource; only DBS devices consult
	 * the framework boolean.
	 */
	public static final boolean sapSameBandAsWifi = !DeviceConstants.dbsSupported || resolveSapSameBandAsWifi();
	public static final boolean p2pConnectWhiteList = inP2pConnectWhiteList();
	/**
	 * Encodes support as 1 and no support as 2, based only on whether the builder method exists.
	 */
	public static final int staticIpSupport = isSupportP2pStaticIp() ? 1 : 2;
	/**
	 * Evaluated during class loading and may block there, because its last fallback waits for a
	 * reply from the interconnection service.
	 */
	public static final boolean p2pSupportsChannel165 = isP2pSupportsChannel165();
	public static final boolean p2pSupportsDfsChannel = isSupportP2pUseDFSChannel();
	/**
	 * Defaults 0, 1 and 2 are used whenever the reflective lookups in the static block fail.
	 */
	public static int softApSecurityOpen = 0;
	public static int softApSecurityWpa2 = 1;
	public static int softApSecurityWpa3Transition = 2;
	/**
	 * Set when a latency level was changed elsewhere; recoverLowLatency restores the level and
	 * clears this flag.
	 */
	public static volatile boolean lowLatencyLevelChanged = false;
	/**
	 * Written by LowLatencyListenerHandler from the platform callback and cleared by
	 * recoverLowLatency after forcing the level back.
	 */
	public static volatile boolean lowLatencyActive = false;

	static {
		// On R and later the SoftApConfiguration constants are read reflectively, one try each, so
		// a failed lookup leaves only that field at its default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				softApSecurityOpen = SoftApConfiguration.class.getDeclaredField("SECURITY_TYPE_OPEN").getInt((Object) null);
			} catch (Exception e) {
			}
			try {
				softApSecurityWpa2 = SoftApConfiguration.class.getDeclaredField("SECURITY_TYPE_WPA2_PSK").getInt((Object) null);
			} catch (Exception e) {
			}
			try {
				softApSecurityWpa3Transition = SoftApConfiguration.class.getDeclaredField("SECURITY_TYPE_WPA3_SAE_TRANSITION").getInt((Object) null);
			} catch (Exception e) {
			}
			try {
				// The value read here is not stored in any field.
				SoftApConfiguration.class.getDeclaredField("SECURITY_TYPE_OWE").getInt((Object) null);
			} catch (Exception e) {
			}
		} else {
			// Before R only the WPA2 value comes from the platform, taken from
			// WifiConfiguration.KeyMgmt; open and transition keep the fixed defaults.
			softApSecurityOpen = 0;
			softApSecurityWpa3Transition = 2;
			try {
				softApSecurityWpa2 = WifiConfiguration.KeyMgmt.class.getDeclaredField("WPA2_PSK").getInt((Object) null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Used as the InvocationHandler of a dynamic proxy for the hidden WifiScanner.ScanListener
	 * interface, so each listener callback arrives in invoke by method name; the caller fills
	 * ssid, channel and scanStartTime before starting the scan.
	 */
	public static class SingleChannelScanListener implements InvocationHandler {
		public String ssid;
		public int channel;
		public long scanStartTime;

		public void notifyScanResult(boolean found) {
			throw null;
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) {
			// Callbacks are dispatched by name only; every branch returns null, which fits the
			// void listener methods.
			if (method.getName().equals("onSuccess")) {
				Logger2.debug(TAG, "SingleChannelScanListener onSuccess");
			} else if (method.getName().equals("onFailure")) {
				Logger2.verbose(TAG, "SingleChannelScanListener onFailure: " + args[0] + ", " + args[1]);
				// The cast requires the listener to be a StationManager.ScanCallback instance; any
				// other subclass throws ClassCastException out of invoke on failure.
				StationManager.ScanCallback callback = (StationManager.ScanCallback) this;
				// The retry runs while holding the callback's monitor, so it cannot interleave
				// with other synchronized work on the same callback.
				synchronized (callback) {
					Logger2.error("WifiGovernor: StaMgr", "ScanListener: Failed to start single channel scan, try again");
					callback.retryScanIfActive();
				}
			} else if (method.getName().equals("onResults")) {
				try {
					// ScanData is hidden, so each element is rebuilt through its copy constructor,
					// found reflectively, before getResults is called on the copy.
					Class[] scanDataTypes = {Class.forName("android.net.wifi.WifiScanner$ScanData")};
					Constructor<?> constructor = scanDataTypes[0].getConstructor(scanDataTypes);
					Logger2.verbose(TAG, "SingleChannelScanListener onResults args.length=" + args.length);
					boolean notifyScanResult = false;
					for (Object scanData : (Object[]) args[0]) {
						Logger2.verbose(TAG, "SingleChannelScanListener onResults obj=" + scanData);
						// An empty ScanResult array is the fallback, so a ScanData whose results
						// cannot be read adds no matches.
						for (ScanResult scanResult : (ScanResult[]) Reflect.invokeOrDefault(constructor.newInstance(new Object[]{scanData}), "getResults", new ScanResult[0])) {
							Logger2.verbose(TAG, "SingleChannelScanListener onResults: SSID=" + scanResult.SSID + " frequency=" + scanResult.frequency + " mScanTime=" + this.scanStartTime + " timestamp=" + scanResult.timestamp + ", " + (this.scanStartTime - (scanResult.timestamp / 1000)));
							// A match needs the same SSID, the same channel and a result newer
							// than the scan start; ScanResult.timestamp is in microseconds, so it
							// is divided by 1000 to compare in milliseconds with scanStartTime.
							if (this.ssid.equals(scanResult.SSID) && this.channel == WifiGovernorCommon.getChannelOfFrequency(scanResult.frequency) && this.scanStartTime < scanResult.timestamp / 1000) {
								notifyScanResult = true;
								// The break leaves only the inner loop; later ScanData entries are
								// still walked, but the result cannot turn back to false.
								break;
							}
						}
					}
					// Called once per onResults batch with true if any entry matched, false
					// otherwise, including for an empty batch.
					notifyScanResult(notifyScanResult);
				} catch (Exception e) {
					Logger2.error(TAG, "SingleChannelScanListener.invoke: " + e);
				}
			} else if (method.getName().equals("onFullResult")) {
				ScanResult fullResult = (ScanResult) args[0];
				Logger2.debug(TAG, "SingleChannelScanListener onFullResult: SSID=" + fullResult.SSID + " frequency=" + fullResult.frequency);
				Logger2.debug(TAG, "SingleChannelScanListener onFullResult");
			} else if (method.getName().equals("onPeriodChanged")) {
				Logger2.debug(TAG, "SingleChannelScanListener onPeriodChanged");
			}
			return null;
		}
	}

	/**
	 * Proxy handler for the platform low-latency lock listener; it only mirrors the activated
	 * state into lowLatencyActive for recoverLowLatency.
	 */
	public static final class LowLatencyListenerHandler implements InvocationHandler {
		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("onActivatedStateChanged")) {
				Logger2.info(TAG, "method\uff1a" + method.getName() + ", isLowLatency\uff1a" + args[0]);
				lowLatencyActive = (Boolean) args[0];
			}
			return null;
		}
	}

	/**
	 * Frequencies of 5000 MHz and up that are multiples of 5 map to (freq - 5000) / 5, so 5745
	 * gives 149; 2.4 GHz covers 2412 to 2472 in 5 MHz steps, so 2437 gives 6; anything else,
	 * including 2484, gives 0.
	 */
	public static int getChannelOfFrequency(int freq) {
		Logger2.verbose(TAG, "getChannelOfFrequency: freq=" + freq);
		if (freq >= 5000 && freq % 5 == 0) {
			return (freq - 5000) / 5;
		}
		if (freq < 2412 || freq > 2472 || freq % 5 != 2) {
			return 0;
		}
		return (freq - 2407) / 5;
	}

	/**
	 * Inverse of getChannelOfFrequency for channels 1 to 13 and 36 to 165: channel 6 gives 2437
	 * and 149 gives 5745; channel 0 gives 0 and other values, such as 14, give -1.
	 */
	public static int getFrequencyOfChannel(int channel) {
		Logger2.verbose(TAG, "getFrequencyOfChannel: channel=" + channel);
		if (channel >= 1 && channel <= 13) {
			return (channel * 5) + 2407;
		}
		if (channel >= 36 && channel <= 165) {
			return (channel * 5) + 5000;
		}
		if (channel == 0) {
			return 0;
		}
		return -1;
	}

	@SuppressLint("WrongConstant")
	public static Object callMiuiWifiManager(Context ctx, String methodName, Class<?>[] parameterTypes, Object... args) {
		try {
			Object service = null;
			// From R on, the vendor manager is a named system service, with a second service name
			// tried on UPSIDE_DOWN_CAKE and later when the first lookup returns null; earlier
			// releases use a static getInstance(Context).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				service = ctx.getSystemService("MiuiWifiService");
				if (service == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					Logger2.debug(TAG, "MiuiWifiService not found, try AmlMiuiWifiService");
					service = ctx.getSystemService("AmlMiuiWifiService");
				}
			} else {
				service = Reflect.invokeStatic(Class.forName("android.net.wifi.MiuiWifiManager"), "getInstance", new Class[]{Context.class}, new Object[]{ctx});
			}
			return Reflect.invoke(service, methodName, parameterTypes, args);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
			Logger2.error(TAG, "callMiuiWifiManager error: " + e);
			return null;
		}
	}

	/**
	 * Only device type 2, which the log calls a TV, does anything here; all failures are logged
	 * and swallowed.
	 */
	public static void setEthernetIfaceForTv(boolean up) {
		int deviceType = DeviceConstants.deviceType;
		Logger2.info(TAG, "setEthernetIfaceForTV: dev type=" + deviceType + ", up=" + up);
		if (deviceType != 2) {
			Logger2.debug(TAG, "setEthernetIfaceForTV: nothing to do for non-TV device");
			return;
		}
		try {
			// "eth0" stays the interface when getAvailableInterfaces cannot be called and the
			// plain Object fallback, which is not an array, comes back.
			String iface = "eth0";
			Object[] binderArgs = new Object[1];
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Class<?> ethernetStubClass = Class.forName("android.net.IEthernetManager$Stub");
			Class<?> netManagementStubClass = Class.forName("android.os.INetworkManagementService$Stub");
			Object[] ethernetServiceArgs = {(String) Reflect.getStaticField(Context.class, "ETHERNET_SERVICE")};
			String netManagementServiceName = (String) Reflect.getStaticField(Context.class, "NETWORKMANAGEMENT_SERVICE");
			Class[] binderTypes = {IBinder.class};
			binderArgs[0] = Reflect.invokeStatic(serviceManagerClass, "getService", new Class[]{String.class}, ethernetServiceArgs);
			Object interfaces = Reflect.invokeOrDefault(Reflect.invokeStatic(ethernetStubClass, "asInterface", binderTypes, binderArgs), "getAvailableInterfaces", new Object());
			// An empty array means no Ethernet interface exists, so nothing is toggled; a
			// non-empty array supplies its first entry.
			if (interfaces.getClass().isArray()) {
				if (Array.getLength(interfaces) != 0) {
					iface = (String) Array.get(interfaces, 0);
				} else {
					Logger2.debug(TAG, "setEthernetIfaceForTV: no available iface, nothing to do");
					return;
				}
			}
			Logger2.debug(TAG, "setEthernetIfaceForTV: iface=" + iface);
			Class[] asInterfaceTypes = {IBinder.class};
			Object[] asInterfaceArgs = new Object[1];
			Class[] getServiceTypes = {String.class};
			Object[] getServiceArgs = {netManagementServiceName};
			// The network management service binder is fetched the same way as the Ethernet one:
			// ServiceManager.getService by name, then Stub.asInterface.
			asInterfaceArgs[0] = Reflect.invokeStatic(serviceManagerClass, "getService", getServiceTypes, getServiceArgs);
			Object netManagementService = Reflect.invokeStatic(netManagementStubClass, "asInterface", asInterfaceTypes, asInterfaceArgs);
			if (up) {
				Reflect.invoke(netManagementService, "setInterfaceUp", new Class[]{String.class}, iface);
			} else {
				Reflect.invoke(netManagementService, "setInterfaceDown", new Class[]{String.class}, iface);
			}
		} catch (Exception e) {
			Logger2.error(TAG, e.toString());
		}
	}

	/**
	 * Writes the status into Settings.System; a null context returns early and a write failure is
	 * only logged.
	 */
	public static void setPhoneCarP2pStatus(@NonNull Context ctx, int status) {
		Logger2.info(TAG, "setPhoneCarP2pStatus enable: " + status);
		if (ctx == null) {
			Logger2.error(TAG, "setPhoneCarP2pStatus context is null");
			return;
		}
		try {
			Settings.System.putInt(ctx.getContentResolver(), "miui_phone_car_p2p_enable", status);
		} catch (Exception e) {
			Logger2.error(TAG, "setPhoneCarP2pStatus fail " + e);
		}
	}

	public static String getHardwareVendor() {
		String vendor = SystemPropertyUtil.get("ro.boot.hardware", "Unknown");
		Logger2.info(TAG, "getHardwareVendor: " + vendor);
		return vendor;
	}

	/**
	 * The hardware.wlan property is read first, with the older wlan property as fallback; an empty
	 * string means neither is set.
	 */
	public static String getWifiVendor() {
		String vendor = SystemPropertyUtil.get("ro.hardware.wlan.vendor", "");
		if (TextUtils.isEmpty(vendor)) {
			vendor = SystemPropertyUtil.get("ro.wlan.vendor", "");
		}
		Logger2.info(TAG, "getWifiVendor: " + vendor);
		return vendor;
	}

	public static String getWifiChip() {
		String chip = SystemPropertyUtil.get("ro.hardware.wlan.chip", "");
		if (TextUtils.isEmpty(chip)) {
			chip = SystemPropertyUtil.get("ro.wlan.chip", "");
		}
		Logger2.info(TAG, "getWifiChip: " + chip);
		return chip;
	}

	/**
	 * Devices whose Wi-Fi vendor is not "qcom" are always allowed; "qcom" devices are allowed only
	 * when first shipped at API 31 or later and their product name is in qcomP2pWhiteList.
	 */
	private static boolean inP2pConnectWhiteList() {
		Logger2.info(TAG, "inP2pConnectWhiteList, product name: " + productName + ", device initial sdk " + firstApiLevel);
		if (TextUtils.equals(getWifiVendor(), "qcom")) {
			if (firstApiLevel >= 31) {
				for (String product : qcomP2pWhiteList) {
					if (productName.equals(product)) {
						return true;
					}
				}
			}
			return false;
		}
		Logger2.info(TAG, "inP2pConnectWhiteList true, not qcom");
		return true;
	}

	/**
	 * Support is detected by the presence of WifiP2pConfig.Builder.setStaticIpInfo(String, int,
	 * String); the method is looked up, never called.
	 */
	private static boolean isSupportP2pStaticIp() {
		try {
			Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder").getMethod("setStaticIpInfo", new Class[]{String.class, Integer.TYPE, String.class});
			return true;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			Logger2.error(TAG, "isSupportP2pStaticIp exception: " + e.toString());
			return false;
		}
	}

	/**
	 * Channel 165 is accepted only when p2pSupportsChannel165 is set; 5 GHz DFS channels such as
	 * 52 to 144 are never accepted, and neither are 2.4 GHz channels 12 and 13.
	 */
	public static boolean isSupportedChannel(int channel) {
		int[] channels;
		if (p2pSupportsChannel165) {
			channels = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 36, 40, 44, 48, 149, 153, 157, 161, 165};
		} else {
			channels = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 36, 40, 44, 48, 149, 153, 157, 161};
		}
		for (int supported : channels) {
			if (supported == channel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for the "qcom" vendor with the kiwi_v2 chip, or when the SoC model or SoC id property
	 * equals one of the listed values.
	 */
	public static boolean isP2pSupportsChannel165Soc() {
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "kiwi_v2")) {
			return true;
		}
		String socModel = SystemPropertyUtil.get("ro.vendor.qti.soc_model", "");
		String socId = SystemPropertyUtil.get("ro.vendor.qti.soc_id", "");
		Logger2.verbose(TAG, "isP2pSupportsChannel165 socModel=" + socModel + ", socId=" + socId);
		return TextUtils.equals("SM8550", socModel) || TextUtils.equals("519", socId) || TextUtils.equals("536", socId)
				|| TextUtils.equals("600", socId) || TextUtils.equals("601", socId);
	}

	/**
	 * Checks run from cheapest to most costly: chip and SoC properties, device type 2, the product
	 * list on S and later, and only then a blocking request to the interconnection service.
	 */
	private static boolean isP2pSupportsChannel165() {
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca6490")) {
			return true;
		}
		if (isP2pSupportsChannel165Soc()) {
			return true;
		}
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca_cld3_kiwi_v2")) {
			return true;
		}
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca_cld3_peach_v2")) {
			return true;
		}
		if (DeviceConstants.deviceType == 2) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			for (String product : p2pChannel165WhiteList) {
				if (productName.equals(product)) {
					Logger2.verbose(TAG, "isP2pSupportsChannel165: in white list");
					return true;
				}
			}
		}
		// Without the interconnect SDK there is no remote answer, so the result is false.
		if (!WifiNetHelper.INTER_SDK_SUPPORTED) {
			return false;
		}
		InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
		// Waits for the reply before reading p2pChannel165, which is expected to be filled from
		// that reply.
		manager.sendRequestMessageAndAwait(4099);
		return manager.p2pChannel165;
	}

	/**
	 * Any single match turns DFS use on: chip names, the SoC test shared with channel 165, a
	 * DeviceConstants check or a fixed product list.
	 */
	private static boolean isSupportP2pUseDFSChannel() {
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "685x")) {
			return true;
		}
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca6490")) {
			return true;
		}
		if (isP2pSupportsChannel165Soc()) {
			return true;
		}
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca_cld3_kiwi_v2")) {
			return true;
		}
		if (TextUtils.equals(getWifiVendor(), "qcom") && TextUtils.equals(getWifiChip(), "qca_cld3_peach_v2")) {
			return true;
		}
		if (DeviceConstants.isP2pDfsSupported()) {
			return true;
		}
		for (String product : new String[]{"enuma", "elish", "dagu", "pipa", "liuqin", "daumier", "xaga", "xagapro", "rubens", "matisse", "plato", "corot", "rothko", "degas"}) {
			if (productName.equals(product)) {
				Logger2.verbose(TAG, "isSupportP2pUseDFSChannel: " + product + " in white list");
				return true;
			}
		}
		return false;
	}

	/**
	 * Re-reads the p2p0 MAC whenever the cache is empty, so a failed read is retried on the next
	 * call; only the masked form is logged.
	 */
	public static String getP2pValidMac() {
		if (TextUtils.isEmpty(cachedP2pMac)) {
			cachedP2pMac = MacUtils2.getMacAddressOf("p2p0");
		}
		Logger2.debug(TAG, "getP2pValidMac: " + PrivacyUtils2.maskMacString(cachedP2pMac));
		return cachedP2pMac;
	}

	/**
	 * The vendor call names the p2p0 interface explicitly; its result is not examined.
	 */
	public static void setStaAutoReconnect(boolean enabled) {
		Logger2.info(TAG, "setStaAutoReconnect iface:p2p0enabled:" + enabled);
		callMiuiWifiManager(context, "enableStaAutoReconnect", new Class[]{String.class, Boolean.TYPE}, "p2p0", Boolean.valueOf(enabled));
	}

	/**
	 * Builds a hidden WifiScanner for a single channel and hidden SSID, then registers the
	 * listener through a proxy; every failure is logged and no scan starts.
	 */
	public static void startSingleChannelScan(Context ctx, int channel, Looper looper, SingleChannelScanListener singleChannelScanListener) {
		Logger2.info(TAG, "startSingleChannelScan: channel=" + channel + ", sdk version=" + Build.VERSION.SDK_INT);
		// An unsupported channel gives -1, or 0 for channel 0, and that value goes into the
		// ChannelSpec unchanged.
		int frequencyOfChannel = getFrequencyOfChannel(channel);
		Logger2.info(TAG, "startSingleChannelScanP: freq=" + frequencyOfChannel);
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Class<?> scannerInterfaceClass = Class.forName("android.net.wifi.IWifiScanner");
			Class<?> scannerStubClass = Class.forName("android.net.wifi.IWifiScanner$Stub");
			Class<?> wifiScannerClass = Class.forName("android.net.wifi.WifiScanner");
			Class<?> channelSpecClass = Class.forName("android.net.wifi.WifiScanner$ChannelSpec");
			Class<?> scanSettingsClass = Class.forName("android.net.wifi.WifiScanner$ScanSettings");
			Class<?> hiddenNetworkClass = Class.forName("android.net.wifi.WifiScanner$ScanSettings$HiddenNetwork");
			Class<?> scanListenerClass = Class.forName("android.net.wifi.WifiScanner$ScanListener");
			Constructor<?> scannerConstructor = wifiScannerClass.getConstructor(new Class[]{Context.class, scannerInterfaceClass, Looper.class});
			Constructor<?> channelSpecConstructor = channelSpecClass.getConstructor(new Class[]{Integer.TYPE});
			Constructor<?> scanSettingsConstructor = scanSettingsClass.getConstructor(new Class[0]);
			Constructor<?> hiddenNetworkConstructor = hiddenNetworkClass.getConstructor(new Class[]{String.class});
			Object[] serviceNameArgs = {(String) Reflect.getStaticField(Context.class, "WIFI_SCANNING_SERVICE")};
			Class[] binderTypes = {IBinder.class};
			Object[] scannerArgs = new Object[3];
			scannerArgs[0] = ctx;
			Object[] binderArgs = new Object[1];
			Class[] getServiceTypes = {String.class};
			// The scanner is built from ServiceManager.getService plus
			// IWifiScanner.Stub.asInterface, because WifiScanner has no public constructor.
			binderArgs[0] = Reflect.invokeStatic(serviceManagerClass, "getService", getServiceTypes, serviceNameArgs);
			scannerArgs[1] = Reflect.invokeStatic(scannerStubClass, "asInterface", binderTypes, binderArgs);
			scannerArgs[2] = looper;
			Object wifiScanner = scannerConstructor.newInstance(scannerArgs);
			Object scanSettings = scanSettingsConstructor.newInstance(new Object[0]);
			// The SSID is wrapped in double quotes, the platform's form for a UTF-8 SSID, so the
			// hidden-network probe can match it.
			Object hiddenNetwork = hiddenNetworkConstructor.newInstance(new Object[]{"\"" + singleChannelScanListener.ssid + "\""});
			Field declaredField = scanSettingsClass.getDeclaredField("hiddenNetworks");
			Object channelSpecs = Array.newInstance(channelSpecClass, 1);
			Array.set(channelSpecs, 0, channelSpecConstructor.newInstance(new Object[]{Integer.valueOf(frequencyOfChannel)}));
			// After Q the low-latency type constant is named SCAN_TYPE_LOW_LATENCY; Q and earlier
			// use TYPE_LOW_LATENCY.
			Reflect.setField(scanSettings, "type", Reflect.getStaticField(wifiScannerClass, Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? "SCAN_TYPE_LOW_LATENCY" : "TYPE_LOW_LATENCY"));
			Reflect.setField(scanSettings, "reportEvents", Reflect.getStaticField(wifiScannerClass, "REPORT_EVENT_AFTER_EACH_SCAN"));
			Reflect.setField(scanSettings, "band", Reflect.getStaticField(wifiScannerClass, "WIFI_BAND_UNSPECIFIED"));
			Reflect.setField(scanSettings, "channels", channelSpecs);
			declaredField.setAccessible(true);
			// hiddenNetworks is a List after Q and an array before, so the field is replaced with
			// the matching type holding only this one network.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				ArrayList hiddenNetworks = (ArrayList) declaredField.get(scanSettings);
				hiddenNetworks.clear();
				hiddenNetworks.add(hiddenNetwork);
				declaredField.set(scanSettings, hiddenNetworks);
			} else {
				Object hiddenNetworks = Array.newInstance(hiddenNetworkClass, 1);
				Array.set(hiddenNetworks, 0, hiddenNetwork);
				declaredField.set(scanSettings, hiddenNetworks);
			}
			// isPnoScan is set to true on these settings before the scan starts.
			Reflect.setField(scanSettings, "isPnoScan", Boolean.TRUE);
			ClassLoader classLoader = scanListenerClass.getClassLoader();
			// A proxy needs a class loader; when the listener interface reports none, the scan is
			// not started and nothing is logged.
			if (classLoader != null) {
				Reflect.invoke(wifiScanner, "startScan", new Class[]{scanSettingsClass, scanListenerClass}, new Object[]{scanSettings, Proxy.newProxyInstance(classLoader, new Class[]{scanListenerClass}, singleChannelScanListener)});
			}
		} catch (Exception e) {
			Logger2.error(TAG, "startSingleChannelScanP: " + e);
		}
	}

	/**
	 * A no-op unless isNeedSetPhyMode passes; the vendor call's return value is ignored.
	 */
	public static void setPhyMode(int mode) {
		if (!isNeedSetPhyMode()) {
			Logger2.debug(TAG, "setPhyMode: Skip");
			return;
		}
		Logger2.debug(TAG, "setPhyMode:  mode=" + mode);
		Integer modeValue = Integer.valueOf(mode);
		callMiuiWifiManager(context, "setPhyMode", new Class[]{Integer.TYPE}, modeValue);
	}

	/**
	 * All four gates must pass: "qcom" vendor, SDK at most R, Wi-Fi 6 support, which itself needs
	 * SDK R or later, and chip 639x or 685x. Together the first and third leave only R itself.
	 */
	private static boolean isNeedSetPhyMode() {
		boolean needed;
		if (!TextUtils.equals(getWifiVendor(), "qcom")) {
			Logger2.info(TAG, "isNeedSetPhyMode: false, not qcom");
			return false;
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			needed = true;
		} else {
			needed = false;
		}
		if (!needed) {
			Logger2.info(TAG, "isNeedSetPhyMode: false, SDK version > R");
			return false;
		}
		boolean axSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wifiManager != null && WindowHelper.isWifi6Supported(wifiManager);
		Logger2.info(TAG, "isWifiStandard11AXSupported: " + axSupported);
		if (!axSupported) {
			return false;
		}
		String wifiChip = getWifiChip();
		if (TextUtils.equals(wifiChip, "639x") || TextUtils.equals(wifiChip, "685x")) {
			needed = true;
		} else {
			needed = false;
		}
		Logger2.info(TAG, "isNeedSetPhyMode: " + needed + ", " + wifiChip);
		return needed;
	}

	/**
	 * Below R this returns without doing anything; exceptions from the reflective call are printed
	 * and swallowed.
	 */
	public static void setAutojoinGlobal(boolean allow) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}
		if (wifiManager != null) {
			try {
				Reflect.invoke(wifiManager, "allowAutojoinGlobal", new Class[]{Boolean.TYPE}, Boolean.valueOf(allow));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False when the manager is missing or the call throws, so callers cannot tell "off" apart
	 * from "unknown".
	 */
	public static boolean isWifiEnabled() {
		WifiManager manager = wifiManager;
		if (manager == null) {
			return false;
		}
		try {
			return manager.isWifiEnabled();
		} catch (Exception e) {
			Logger2.error(TAG, e.toString());
			return false;
		}
	}

	/**
	 * The TV may start its P2P group once Wi-Fi is on and no hotspot holds the radio, the same
	 * conditions initP2P checks first.
	 */
	public static boolean isAllowedToStartTVGO() {
		return isWifiEnabled() && !(Boolean) Reflect.callOrDefault(wifiManager, "isWifiApEnabled", Boolean.FALSE);
	}

	/**
	 * True when the value is either a known 2.4 GHz frequency or a known 2.4 GHz channel number,
	 * so both forms are accepted.
	 */
	public static boolean isWifi2Dot4GChannel(int value) {
		if (Wifi2Dot4GChannelEnum.channelOfFreq(value) > 0 || Wifi2Dot4GChannelEnum.freqOfChannel(value) > 0) {
			return true;
		}
		return false;
	}

	public static boolean isWifi5GChannel(int value) {
		if (Wifi5GChannelEnum.channelOfFreq(value) > 0 || Wifi5GChannelEnum.freqOfChannel(value) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when there is no WifiManager or no connection info; otherwise it is the value
	 * reported by WifiInfo.
	 */
	public static int getCurrentWifiFrequency() {
		WifiInfo wifiInfo;
		WifiManager manager = wifiManager;
		if (manager == null) {
			wifiInfo = null;
		} else {
			wifiInfo = manager.getConnectionInfo();
		}
		if (wifiInfo == null) {
			return 0;
		}
		return wifiInfo.getFrequency();
	}

	/**
	 * A group owner frequency is connectable when its channel is supported and it fits the band
	 * rules: single-band devices accept only 2.4 GHz, and dual-band devices without DBS need the
	 * same band as a live station link.
	 */
	public static boolean isP2PGOFreqConnectable(int goFreq) {
		int goBand;
		// The channel check comes first, so a frequency like 2484, which maps to channel 0, fails
		// here before any band test.
		if (!isSupportedChannel(getChannelOfFrequency(goFreq))) {
			Logger2.error(TAG, "isP2PGOFreqConnectable: channel is not supported");
			return false;
		}
		int wifiBand = -1;
		if (isWifi2Dot4GChannel(goFreq)) {
			goBand = 1;
		} else if (isWifi5GChannel(goFreq)) {
			goBand = 2;
		} else {
			goBand = -1;
		}
		if (goBand == -1) {
			Logger2.error(TAG, "isP2PGOFreqConnectable: goFreq is illegal");
			return false;
		}
		if (dualBandSupported) {
			int currentWifiFrequency = getCurrentWifiFrequency();
			Logger2.verbose(TAG, "isP2PGOFreqConnectable: wifi freq=" + currentWifiFrequency);
			// A frequency of 0 means no station link, so any supported band is accepted. For
			// example, 5745 with the station on 2437 gives goBand 2 against wifiBand 1 and is
			// rejected.
			if (!DeviceConstants.dbsSupported && currentWifiFrequency > 0) {
				if (isWifi2Dot4GChannel(currentWifiFrequency)) {
					wifiBand = 1;
				} else if (isWifi5GChannel(currentWifiFrequency)) {
					wifiBand = 2;
				}
				// A station frequency outside both band tables leaves wifiBand at -1, so the GO is
				// rejected as well.
				if (goBand != wifiBand) {
					Logger2.info(TAG, "isP2PGOFreqConnectable: range of goFreq doesn't match wifi!");
					return false;
				}
			}
		} else if (goBand != 1) {
			Logger2.info(TAG, "isP2PGOFreqConnectable: goFreq isn't 2.4G!");
			return false;
		}
		Logger2.info(TAG, "isP2PGOFreqConnectable: ret: true");
		return true;
	}

	/**
	 * The two recovery paths exclude each other: a changed level is restored to level 4 and the
	 * method returns; otherwise, above UPSIDE_DOWN_CAKE, an active low-latency state is forced
	 * back to level 4 and the lock listener is removed.
	 */
	public static void recoverLowLatency() {
		if (lowLatencyLevelChanged) {
			Integer level = 4;
			callMiuiWifiManager(context, "setLatencyLevel", new Class[]{Integer.TYPE}, level);
			// Cleared only after the vendor call has been made, whatever that call returned.
			lowLatencyLevelChanged = false;
			Logger2.info(TAG, "recoverLowLatency success");
			return;
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			if (lowLatencyActive) {
				Integer level = 4;
				callMiuiWifiManager(context, "forceSetLatencyLevel", new Class[]{Integer.TYPE}, level);
				lowLatencyActive = false;
				Logger2.info(TAG, "recoverLowLatency success");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || lowLatencyLockListener == null) {
				Logger2.info(TAG, "Sdk less than T or mLowLatencyLockListener is null");
				return;
			}
			// The listener interface is hidden from the public SDK in this build, so removal goes
			// through reflection; errors are logged only.
			try {
				Class<?> listenerClass = Class.forName("android.net.wifi.WifiManager$WifiLowLatencyLockListener");
				Class[] parameterTypes = {listenerClass};
				Reflect.invoke(wifiManager, "removeWifiLowLatencyLockListener", parameterTypes, new Object[]{lowLatencyLockListener});
			} catch (Exception e) {
				Logger2.error(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Maps -1 to 255 and both 0 and unconvertible frequencies to 0; otherwise the channel number,
	 * for example 5745 gives 149.
	 */
	public static int getCurrentChannel() {
		int currentWifiFrequency = getCurrentWifiFrequency();
		if (currentWifiFrequency == -1) {
			return 255;
		}
		if (currentWifiFrequency != 0) {
			return getChannelOfFrequency(currentWifiFrequency);
		}
		return 0;
	}

	/**
	 * The two sentinel defaults depend on channel 165 support; they are replaced only when the
	 * station sits on a channel that passes both isSupportedChannel and isWifi5GChannel.
	 */
	public static int getRecommendedHostChannel() {
		int channel;
		if (p2pSupportsChannel165) {
			channel = Integer.MAX_VALUE;
		} else {
			channel = Integer.MAX_VALUE - 1;
		}
		int currentChannel = getChannelOfFrequency(getCurrentWifiFrequency());
		if (isSupportedChannel(currentChannel) && isWifi5GChannel(currentChannel)) {
			if (currentChannel == 165) {
				// channel 165 with bit 30 set
				channel = 1073741989;
			} else {
				channel = currentChannel;
			}
		}
		Logger2.info(TAG, "getRecommendedHostChannel: " + channel);
		return channel;
	}

	/**
	 * Only the low 7 bits are used. Values 30 to 57 index the 5 GHz table, so 31 gives 36 and 164
	 * (low bits 36) gives 46; any other low-bit value, such as 21 from 149, is returned as is.
	 */
	public static int parseChannel(int value) {
		Logger2.debug(TAG, "parsing channel: " + value);
		int[] channels = {34, 36, 38, 40, 42, 44, 46, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165};
		int channel = value & 127;
		if (channel >= 30 && channel < 58) {
			channel = channels[channel - 30];
		}
		Logger2.debug(TAG, "parsed channel: " + channel);
		return channel;
	}

	/**
	 * Devices without dual-band support return false at once; otherwise the country code is
	 * compared, upper-cased, against the resource list of 5 GHz countries.
	 */
	public static boolean support5gBand() {
		if (!dualBandSupported) {
			Logger2.error(TAG, "support5gBand: device doesn't support dual band");
			return false;
		}
		boolean supported = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
		try {
			String countryCode = "";
			if (telephonyManager != null) {
				countryCode = telephonyManager.getSimCountryIso();
			}
			// Without a SIM country, device types 1, 4 and 8 read one region property and all
			// others read another, with "CN" as the final fallback.
			if (TextUtils.isEmpty(countryCode)) {
				int deviceType = DeviceConstants.deviceType;
				if (deviceType == 1 || deviceType == 8 || deviceType == 4) {
					countryCode = SystemPropertyUtil.get("ro.miui.region");
				} else {
					countryCode = SystemPropertyUtil.get("ro.boot.region");
				}
				Logger2.debug("RegionUtil", countryCode);
				if (TextUtils.isEmpty(countryCode)) {
					countryCode = "CN";
				}
			}
			String[] stringArray = context.getResources().getStringArray(R.array.country_codes_5ghz_supported);
			int length = stringArray.length;
			int index = 0;
			while (true) {
				if (index >= length) {
					break;
				} else if (!TextUtils.equals(stringArray[index], countryCode.toUpperCase(Locale.ROOT))) {
					index++;
				} else {
					supported = true;
					break;
				}
			}
			Logger2.debug(TAG, "support5gBand: ret: " + supported);
			return supported;
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error(TAG, "supportDualBand: return false as default");
			return false;
		}
	}

	/**
	 * Produces a hidden-SSID client configuration for the given AP: quoted SSID, quoted PSK, or
	 * key management bit 0 (NONE) for an empty password.
	 */
	public static WifiConfiguration buildWifiConfiguration(WifiApConfig wifiApConfig) {
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.SSID = "\"" + wifiApConfig.ssid + "\"";
		if (!TextUtils.isEmpty(wifiApConfig.pwd)) {
			wifiConfiguration.preSharedKey = "\"" + wifiApConfig.pwd + "\"";
		} else {
			wifiConfiguration.allowedKeyManagement.set(0);
		}
		wifiConfiguration.hiddenSSID = true;
		// All reflective tweaks share one try, so the first failure skips the later ones, for
		// example apChannel, while the partly filled configuration is still returned.
		try {
			Method setHasEverConnected = Class.forName("android.net.wifi.WifiConfiguration$NetworkSelectionStatus").getDeclaredMethod("setHasEverConnected", new Class[]{Boolean.TYPE});
			Object selectionStatus = WifiConfiguration.class.getDeclaredMethod("getNetworkSelectionStatus", new Class[0]).invoke(wifiConfiguration, new Object[0]);
			Object[] args = {Boolean.TRUE};
			setHasEverConnected.invoke(selectionStatus, args);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				Logger2.info(TAG, "setMacRandomizationDisable not supported before Q");
			} else {
				// RANDOMIZATION_NONE keeps the device's real MAC for this network; the field
				// exists only from Q on.
				Reflect.setField(wifiConfiguration, "macRandomizationSetting", Reflect.getStaticField(WifiConfiguration.class, "RANDOMIZATION_NONE"));
			}
			Reflect.setField(wifiConfiguration, "noInternetAccessExpected", Boolean.TRUE);
			int channel = wifiApConfig.channel;
			// A channel of 0 or below leaves apChannel untouched so the platform picks one.
			if (channel > 0) {
				Reflect.setField(wifiConfiguration, "apChannel", Integer.valueOf(channel));
			} else {
				Logger2.info(TAG, "fillConnectApConfiguration: invalid channel, skip setting");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.info(TAG, "fillConnectApConfiguration");
		return wifiConfiguration;
	}

	/**
	 * True means the tethering request was sent, not that the hotspot started; the start and
	 * failure callbacks only log.
	 */
	public static boolean startWifiAp() {
		ConnectivityManager connectivityManager;
		Logger2.verbose(TAG, "startWifiAp");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			try {
				Object systemService = context.getSystemService((String) Reflect.getStaticField(Context.class, "TETHERING_SERVICE"));
				Class[] parameterTypes = {Class.forName("android.net.TetheringManager$TetheringRequest"), Executor.class, Class.forName("android.net.TetheringManager$StartTetheringCallback")};
				// Type 0 is the Wi-Fi tethering type, and the entitlement UI flag is set to true
				// on the request.
				Object requestBuilder = Class.forName("android.net.TetheringManager$TetheringRequest$Builder").getConstructor(new Class[]{Integer.TYPE}).newInstance(new Object[]{0});
				Reflect.invoke(requestBuilder, "setShouldShowEntitlementUi", new Class[]{Boolean.TYPE}, Boolean.TRUE);
				Object request = Reflect.invokeOrDefault(requestBuilder, "build", null);
				DirectExecutor directExecutor = new DirectExecutor();
				Class<?> callbackClass = Class.forName("android.net.TetheringManager$StartTetheringCallback");
				Reflect.invoke(systemService, "startTethering", parameterTypes, new Object[]{request, directExecutor, Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[]{callbackClass}, new TetheringCallbackHandler())});
				return true;
			} catch (Exception e) {
				Logger2.errorWithCause(TAG, "startWifiApApi30 failed", e);
				return false;
			}
		} else {
			connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
			try {
				// Up to Q the hidden IConnectivityManager held in mService is called with type 0,
				// a result receiver, the UI flag and the package name.
				Object service = Reflect.getField(connectivityManager, "mService");
				Object[] args = new Object[4];
				args[0] = 0;
				args[1] = new NetworkUtils.UnclosableResultReceiver(null);
				args[2] = Boolean.TRUE;
				args[3] = context.getPackageName();
				Reflect.invoke(service, "startTethering", new Class[]{Integer.TYPE, ResultReceiver.class, Boolean.TYPE, String.class}, args);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.error(TAG, "startWifiApApi26 failed");
				return false;
			}
		}
	}

	/**
	 * Proxy handler for StartTetheringCallback; it only logs, so startWifiAp never learns the
	 * outcome.
	 */
	public static final class TetheringCallbackHandler implements InvocationHandler {
		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("onTetheringStarted".equals(method.getName())) {
				Logger2.verbose(TAG, "onTetheringStarted");
				return null;
			} else if (!"onTetheringFailed".equals(method.getName())) {
				return null;
			} else {
				Logger2.verbose(TAG, "onTetheringFailed");
				return null;
			}
		}
	}

	/**
	 * Reads the legacy WifiConfiguration and copies SSID and PSK as stored; apBand 0 means 2.4 GHz
	 * and any other value sets use5GBand.
	 */
	public static WifiApConfig getSystemWifiApConfig() {
		WifiConfiguration wifiConfiguration = (WifiConfiguration) Reflect.invokeOrDefault(wifiManager, "getWifiApConfiguration", null);
		if (wifiConfiguration == null) {
			Logger2.error(TAG, "failed to getWifiApConfiguration");
			return null;
		}
		try {
			WifiApConfig wifiApConfig = new WifiApConfig();
			wifiApConfig.fromSystemApConfig = true;
			wifiApConfig.ssid = wifiConfiguration.SSID;
			wifiApConfig.pwd = wifiConfiguration.preSharedKey;
			// A missing apChannel or apBand field makes the unboxing throw, which is caught and
			// turns the whole result into null.
			wifiApConfig.channel = ((Integer) Reflect.getField(wifiConfiguration, "apChannel")).intValue();
			boolean use5GBand = true;
			if (((Integer) Reflect.getField(wifiConfiguration, "apBand")).intValue() == 0) {
				use5GBand = false;
			}
			wifiApConfig.use5GBand = use5GBand;
			Logger2.verbose(TAG, "getSystemWifiApConfig ssid=" + wifiApConfig.ssid + ", pwd=" + (TextUtils.isEmpty(wifiApConfig.pwd) ? "" : "******") + ", use5GBand=" + wifiApConfig.use5GBand + ", apBand=" + Reflect.getField(wifiConfiguration, "apBand") + ", channel=" + wifiApConfig.channel + ", authType=" + Reflect.invokeOrDefault(wifiConfiguration, "getAuthType", null));
			return wifiApConfig;
		} catch (Exception e) {
			Logger2.error(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Requires R or later; use5GBand is always true here and the MAC is set only when a BSSID is
	 * configured.
	 */
	public static WifiApConfig getSystemLocalOnlyHotspotConfig() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			Logger2.error(TAG, "getSystemLocalOnlyHotspotConfig null before androidR.");
			return null;
		}
		SoftApConfiguration softApConfiguration = LocalHotspotManager.getInstance(context).getHotspotConfig();
		if (softApConfiguration == null) {
			Logger2.error(TAG, "failed to getWifiApConfiguration");
			return null;
		}
		try {
			WifiApConfig wifiApConfig = new WifiApConfig();
			wifiApConfig.ssid = softApConfiguration.getSsid();
			wifiApConfig.pwd = softApConfiguration.getPassphrase();
			// A null from getChannel makes intValue throw, so a missing channel yields null for
			// the whole configuration.
			wifiApConfig.channel = ((Integer) Reflect.invokeOrDefault(softApConfiguration, "getChannel", null)).intValue();
			wifiApConfig.use5GBand = true;
			MacAddress bssid = softApConfiguration.getBssid();
			if (bssid != null) {
				wifiApConfig.apMacAddress = bssid.toString();
			}
			Logger2.verbose(TAG, "getSystemLocalOnlyHotspotConfig ssid=" + wifiApConfig.ssid + ", pwd=" + (TextUtils.isEmpty(wifiApConfig.pwd) ? "" : "******") + ", mac=" + wifiApConfig.apMacAddress + ", use5GBand=" + wifiApConfig.use5GBand + ", channel=" + wifiApConfig.channel + ", authType=" + softApConfiguration.getSecurityType());
			return wifiApConfig;
		} catch (Exception e) {
			Logger2.errorWithCause(TAG, "getSystemLocalOnlyHotspotConfig failed!!!", e);
			return null;
		}
	}

	/**
	 * The caller must pass a SoftApConfiguration on R and later and a WifiConfiguration below R;
	 * the cast sits outside the try, so a mismatched type throws ClassCastException.
	 */
	public static boolean setSoftApConfiguration(Object config) {
		boolean result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			SoftApConfiguration softApConfiguration = (SoftApConfiguration) config;
			if (softApConfiguration != null) {
				try {
					result = ((Boolean) Reflect.invoke(wifiManager, "setSoftApConfiguration", new Class[]{SoftApConfiguration.class}, softApConfiguration)).booleanValue();
				} catch (Exception e) {
					Logger2.error(TAG, e.toString());
					result = false;
				}
			} else {
				result = false;
			}
			Logger2.debug(TAG, "setSoftApConfiguration: ret: " + result);
			return result;
		}
		WifiConfiguration wifiConfiguration = (WifiConfiguration) config;
		WifiManager manager = wifiManager;
		if (manager == null || wifiConfiguration == null) {
			result = false;
		} else {
			try {
				result = ((Boolean) Reflect.invoke(manager, "setWifiApConfiguration", new Class[]{WifiConfiguration.class}, wifiConfiguration)).booleanValue();
			} catch (Exception e) {
				Logger2.error(TAG, e.toString());
				result = false;
			}
		}
		Logger2.debug(TAG, "setWifiApConfiguration: ret: " + result);
		return result;
	}

	/**
	 * An identifier of 0 from a missing resource makes getBoolean throw, which is reported as
	 * false.
	 */
	private static boolean resolveSapSameBandAsWifi() {
		try {
			return context.getResources().getBoolean(context.getResources().getIdentifier("config_sap_same_band_as_wifi", "bool", "android.miui"));
		} catch (Exception e) {
			Logger2.error(TAG, "SAP same band as wifi config not found");
			return false;
		}
	}

	/**
	 * Runs five single-packet pings with a 5-second deadline each on a new thread, so it returns
	 * at once and the probes can last around 25 seconds; results are only logged.
	 */
	public static void pingIp(String ip) {
		if (ip == null) {
			Logger2.error(TAG, "ping ip error!");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public final void run() {
				Logger2.debug(TAG, "isReachable begin");
				int remaining = 5;
				while (remaining > 0) {
					remaining--;
					try {
						Process ping = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "5", ip});
						try {
							Logger2.debug(TAG, "isReachable ret=" + ping.waitFor());
						} finally {
							// Each ping process is destroyed once it ends, or after an interrupt,
							// so no child process outlives its round.
							ping.destroy();
						}
					} catch (InterruptedException | IOException e) {
						e.printStackTrace();
					}
				}
				Logger2.debug(TAG, "isReachable end");
			}
		}).start();
	}

	/**
	 * Bytes are cast to chars one at a time, so only single-byte output reads correctly. Returns
	 * null on IOException. The process is not waited for; it is destroyed, closing its streams.
	 */
	public static String readIpNeighTable() {
		try {
			Process process = Runtime.getRuntime().exec("ip neigh");
			try {
				InputStream inputStream = process.getInputStream();
				StringBuffer stringBuffer = new StringBuffer();
				while (true) {
					int read = inputStream.read();
					if (read == -1) {
						// End of stream is reached when the command's output closes; the text
						// gathered so far is returned.
						inputStream.close();
						return stringBuffer.toString();
					}
					stringBuffer.append((char) read);
				}
			} finally {
				process.destroy();
			}
		} catch (IOException e) {
			Logger2.error(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Searches `ip neigh` lines that contain both the keyword and "p2p" for the peer's IP: an
	 * exact MAC match returns at once, otherwise the entry sharing the most octets, at least four,
	 * wins.
	 */
	public static String getP2pPeerIp(@NonNull String mac, @NonNull String keyword) {
		if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(keyword)) {
			Logger2.error(TAG, "getP2pPeerIpFromIpNeigh error!");
			return null;
		}
		String neighTable = readIpNeighTable();
		if (TextUtils.isEmpty(neighTable)) {
			return null;
		}
		int bestMatchCount = 4;
		String peerIp = null;
		for (String line : neighTable.split("\n")) {
			if (line.contains(keyword) && line.contains("p2p")) {
				// In lines of the form "<ip> dev <iface> lladdr <mac> <state>", field 0 is the IP
				// and field 4 the MAC; shorter lines such as failed entries are skipped.
				String[] split = line.split("\\s+");
				if (split.length >= 6) {
					Logger2.verbose(TAG, split[0] + "," + split[1] + "," + split[2] + "," + split[3] + "," + split[4] + "," + split[5]);
					String ip = split[0];
					String neighMac = split[4];
					if (mac.equalsIgnoreCase(neighMac)) {
						return ip;
					}
					String[] macParts = mac.split(":");
					String[] neighMacParts = neighMac.split(":");
					int matchCount = 0;
					for (int index = 0; index < neighMacParts.length; index++) {
						if (neighMacParts[index].equalsIgnoreCase(macParts[index])) {
							matchCount++;
						}
					}
					// Because the test is >=, a later line with an equal count replaces an earlier
					// one; a line matching 5 of 6 octets beats one matching 4.
					if (matchCount >= bestMatchCount) {
						Logger2.verboseFormat(TAG, "ip = %s, matchCount = %d", PrivacyUtils2.maskIpAddress(ip), Integer.valueOf(matchCount));
						peerIp = ip;
						bestMatchCount = matchCount;
					}
				}
			}
		}
		return peerIp;
	}

	/**
	 * Returns the first non-loopback IPv4 address of the interface; an unknown name gives a null
	 * NetworkInterface, whose exception is caught so the method returns null.
	 */
	public static String getIpByInterfaceName(String iface) {
		if (iface == null) {
			Logger2.error(TAG, "getIpByInterfaceName: iface name can't be null");
			return null;
		}
		try {
			for (InetAddress inetAddress : Collections.list(NetworkInterface.getByName(iface).getInetAddresses())) {
				if ((inetAddress instanceof Inet4Address) && !inetAddress.isLoopbackAddress()) {
					Logger2.debug(TAG, "getIpByInterfaceName: iface=" + iface + ", ip=" + PrivacyUtils2.maskIpAddress(inetAddress.getHostAddress()));
					return inetAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.error(TAG, "getIpByInterfaceName return null, iface=" + iface);
		return null;
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 seconds, waiting for the interface to get
	 * an IPv4 address; an interrupt is logged and the loop goes on.
	 */
	public static String getIpByInterfaceNameWithRetry(String iface) {
		if (iface == null) {
			Logger2.error(TAG, "getIpByInterfaceNameWithRetry: iface name can't be null");
			return null;
		}
		int retry = 0;
		do {
			String ipByInterfaceName = getIpByInterfaceName(iface);
			if (ipByInterfaceName != null) {
				return ipByInterfaceName;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Logger2.error(TAG, e.toString());
			}
			retry++;
			Logger2.info(TAG, "getIpByInterfaceNameWithRetry: retry " + retry);
		} while (retry < 100);
		Logger2.error(TAG, "getIpByInterfaceNameWithRetry return null, iface=" + iface);
		return null;
	}
}
