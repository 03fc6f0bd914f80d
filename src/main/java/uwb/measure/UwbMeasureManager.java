/*
 * Process-wide registry of the UWB measures being ranged, kept in an ArrayList guarded by one
 * lock. getInstance builds the singleton lazily with double-checked locking, and addMeasure admits
 * one measure per short address. Lookups go by short address or by Bluetooth address and return
 * the first match or null. Callers get the shared UwbMeasure objects themselves, so a change made
 * through a found measure shows in every later lookup.
 */
package uwb.measure;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 当前测距对象管理类
 */
public final class UwbMeasureManager
{
    /**
     * volatile, so the unlocked read in getInstance sees a fully built manager: measures and lock
     * are set before instance is written.
     */
    public static volatile UwbMeasureManager instance = null;
    public ArrayList<UwbMeasure> measures;
    public Object lock;


    /**
     * The outer null check skips locking once the manager exists. The inner check under the class
     * lock stops two racing first calls from building two managers.
     */
    public static UwbMeasureManager getInstance(@NonNull Context paramContext)
    {
        Log.d("MiUwbMeasureManager", " getUwbController");
        UwbMeasureManager localUwbMeasureManager = instance;
        if (localUwbMeasureManager == null) {
            synchronized (UwbMeasureManager.class) {
                UwbMeasureManager lockedInstance = instance;
                if (lockedInstance == null) {
                    paramContext = paramContext.getApplicationContext();
                    lockedInstance = new UwbMeasureManager();
                    lockedInstance.measures = new ArrayList();
                    lockedInstance.lock = new Object();
                    instance = lockedInstance;
                }
                localUwbMeasureManager = lockedInstance;
            }
        }
        return localUwbMeasureManager;
    }

    public void addMeasure(UwbMeasure paramUwbMeasure)
    {
        // A null argument is only logged. Reading its result inside the try then throws, the empty
        // catch swallows that, and nothing is added.
        if (paramUwbMeasure == null) {
            Log.e("MiUwbMeasureManager", "addMeasure: measureMent is null !");
        }
        synchronized (this.lock) {
            try {
                // findMeasure takes the same lock again, which works because Java monitors are
                // reentrant. Duplicates are judged by result.shortAddress alone, so a second
                // measure with an address already present is dropped without a log.
                if (findMeasure(paramUwbMeasure.result.shortAddress) == null) {
                    UwbMeasure localUwbMeasure = new UwbMeasure();
                    this.measures.add(paramUwbMeasure);
                }
            } catch (Exception localException) {
            }
        }
    }

    //清除测距对象
    public void clearMeasures()
    {
        synchronized (this.lock) {
            if (this.measures.size() != 0) {
                this.measures.clear();
            }
        }
    }

    //按UWB短地址查找测距对象
    public UwbMeasure findMeasure(short paramShort)
    {
        // Linear scan that returns the first measure whose result.shortAddress equals the key, or
        // null when none match or the scan throws.
        try {
            synchronized (this.lock) {
                Iterator localIterator = this.measures.iterator();
                while (localIterator.hasNext()) {
                    UwbMeasure localUwbMeasure = (UwbMeasure) localIterator.next();
                    if (localUwbMeasure.result.shortAddress == paramShort) {
                        return localUwbMeasure;
                    }
                }
            }
        } catch (Exception localException) {
        }
        return null;
    }

    //按蓝牙地址查找测距对象
    public UwbMeasure findMeasureByDevice(BluetoothDevice paramBluetoothDevice)
    {
        // A null device gives null at once. Matching compares getAddress() strings and skips
        // measures that have no device set yet.
        if (paramBluetoothDevice == null) {
            return null;
        }
        try {
            synchronized (this.lock) {
                Iterator localIterator = this.measures.iterator();
                while (localIterator.hasNext()) {
                    UwbMeasure localUwbMeasure = (UwbMeasure) localIterator.next();
                    if ((localUwbMeasure.measureMentDevice != null) && (localUwbMeasure.measureMentDevice.getAddress().equals(paramBluetoothDevice.getAddress()))) {
                        return localUwbMeasure;
                    }
                }
            }
        } catch (Exception localException) {
        }
        return null;
    }

    //移除测距对象
    public void removeMeasure(short paramShort) {
        // Finds the first measure with the given short address. If the loop runs out,
        // localUwbMeasure is set to null and nothing is removed. Only the first match is removed.
        synchronized (this.lock) {
            Iterator localIterator = this.measures.iterator();
            UwbMeasure localUwbMeasure;
            do {
                if (!localIterator.hasNext()) {
                    localUwbMeasure = null;
                    break;
                }
                localUwbMeasure = (UwbMeasure) localIterator.next();
            } while (localUwbMeasure.result.shortAddress != paramShort);
            if (localUwbMeasure != null) {
                this.measures.remove(localUwbMeasure);
            }
            return;
        }
    }
}
