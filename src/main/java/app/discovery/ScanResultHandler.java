/*
 * Carries one BLE scan result as a Runnable so it can be posted and run later; run hands the
 * stored callback, result and callback type to BleScanCallback.handleScanResult.
 */
package app.discovery;

import android.bluetooth.le.ScanResult;

public final class ScanResultHandler
  implements Runnable
{
  public final int callbackType;
  public final ScanResult scanResult;

  public final BleDiscovery2.BleScanCallback callback;

  public ScanResultHandler(BleDiscovery2.BleScanCallback paramBleScanCallback, ScanResult paramScanResult, int paramInt)
  {
    callback = paramBleScanCallback;
    scanResult = paramScanResult;
    callbackType = paramInt;
  }

  // 交给扫描回调处理本次扫描结果
  @Override
  public final void run()
  {
    BleDiscovery2.BleScanCallback.handleScanResult(callback, scanResult, callbackType);
  }
}
