/*
 * Receives notifications of received data, sent data or frames, and finished ranging.
 */
package app.frame;

public interface UwbDataCallback {

  void onDataReceived(short shortAddress, byte[] data);

  void onDataSent(short shortAddress);

  void onFrameSent(short shortAddress);

  void onRangingDone();

}
