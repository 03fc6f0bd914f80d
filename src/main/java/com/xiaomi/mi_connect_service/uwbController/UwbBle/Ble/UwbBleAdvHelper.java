/*
 * Uses one shared Object field for three separate jobs, and each method casts it to the type it
 * needs: a HashMap of event lists for clearEvents, a WakeUpDiscoveryCallback for
 * handleWakeUpBeacon, and an AES key for encrypt. The singleton from getInstance starts with that
 * field null, while the byte[] constructor prepares an instance for encrypt, so callers must use
 * an instance whose field matches the method they call.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.SparseArray;

import com.xiaomi.mi_connect_service.bt.BleScanRecord;

import app.ble3.Logger2;
import app.ble3.TransformKeyHolder;
import app.crypto2.Encryptor;

import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UwbBleAdvHelper implements Encryptor {
   public static volatile UwbBleAdvHelper instance;
   // Holds the event map, the wake-up callback or the LTK, depending on how this instance is used.
   public Object data;

   public UwbBleAdvHelper(byte[] ltk) {
      this.data = ltk;
   }

   public static UwbBleAdvHelper getInstance(Context context) {
      if (instance == null) {
         synchronized(UwbBleAdvHelper.class) {
            if (instance == null) {
               // The application context is fetched but not kept, and the singleton is built with
               // the no-argument constructor.
               context.getApplicationContext();
               instance = new UwbBleAdvHelper();
            }
         }
      }

      return instance;
   }

   /**
    * Requires the field to be a HashMap of lists. The key stays mapped to an emptied list
    * afterwards, and an unknown key only produces the log line.
    */
   public final void clearEvents(String key) {
      List events = (List)((HashMap)this.data).get(key);
      StringBuilder message = new StringBuilder("clear all events for :");
      message.append(key);
      Logger2.info("BleAdvEventSampler", message.toString());
      if (events != null) {
         events.clear();
      }

   }

   public final void handleWakeUpBeacon(BluetoothDevice priKey, byte[] payload) {
      SparseArray manufacturerData = BleScanRecord.parse(payload).manufacturerData;
      byte[] beacon;
      if (manufacturerData == null) {
         beacon = null;
      } else {
         // Only the manufacturer-specific entry with id 911 is used; a record without manufacturer
         // data or without that entry is logged as not a wake-up beacon.
         beacon = (byte[]) manufacturerData.get(911);
      }

      // The first two bytes of the beacon are skipped before parsing the wake-up data.
      if (beacon != null && beacon.length >= 2) {
         // For a 10-byte entry, length is 8 and advData holds bytes 2 to 9.
         int length = beacon.length - 2;
         byte[] advData = new byte[length];
         System.arraycopy(beacon, 2, advData, 0, length);
         UwbWakeUpAdvData wakeUpAdvData = UwbWakeUpAdvData.getWakeUpAdvData(advData);
         if (wakeUpAdvData != null) {
            int[] apps = wakeUpAdvData.getApps();
            if (apps.length == 0) {
               StringBuilder message = new StringBuilder("apps_field isn't matched, apps=");
               message.append(wakeUpAdvData.getApps());
               Logger2.debug("UwbBleBackGround", message.toString());
            } else {
               WakeUpDiscoveryCallback callback = (WakeUpDiscoveryCallback)this.data;
               // The callback is notified only when the first app value is 2; any other first
               // value is dropped without a log line.
               if (callback != null && apps[0] == 2) {
                  callback.notifyWakeUpResult(wakeUpAdvData, priKey);
               }

            }
         } else {
            Logger2.error("UwbBleBackGround", "ERROR: MiConnect beacon, UwbWakeUpAdvData not found");
         }
      } else {
         Logger2.debug("UwbBleBackGround", "Not a Uwb Ble Wake up MiBeacon");
      }
   }

   /**
    * Returns null when the key or the source is null or when the cipher fails, so callers must
    * check for null rather than for an unchanged source.
    */
   @Override
   public final byte[] encrypt(byte[] source) {
      byte[] ltk = (byte[]) this.data;
      if (ltk == null) {
         Logger2.error("LtkEncryptor", "LTK is null ! return source");
         return null;
      } else if (source == null) {
         return null;
      } else {
         byte[] key = ltk;

         try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES/GCM/NoPadding");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // No parameters are passed to init, so the cipher generates a fresh random IV on each
            // call, which the receiver needs in order to decrypt.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(source);
            // The IV is prepended to the cipher text.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            // With a 12-byte IV and a 10-byte source, doFinal returns 26 bytes (the data plus a
            // 16-byte tag), giving a 38-byte result.
            return result;
         } catch (Exception e) {
            Logger2.error("AESEncryptionUtils", "encrypt failed: " + e.getMessage());
         }

         return null;
      }
   }

   public UwbBleAdvHelper() {}
}
