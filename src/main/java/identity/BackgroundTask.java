/*
 * A Runnable that picks one of several unrelated jobs by taskType and casts target to the type
 * that job needs: ECDH key generation, a view layout request, a TDLS probe, an executor task,
 * scheduled RFCOMM server work, an RFCOMM client connection, or a preferences write. A target of
 * the wrong type for its taskType fails with a ClassCastException inside run. The RFCOMM client
 * path broadcasts a notice, cancels discovery, creates and connects a socket, then opens streams.
 * It marks the session connected (state 3) and wakes threads waiting on its infoLock. It then
 * stays in a read loop that rebuilds framed payloads and hands them to the session's
 * SocketAttManager handler until the stream ends or the session goes away.
 */
package identity;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.proxy.BluetoothRfcommServerStubImpl;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.AbstractBtGovernor;
import com.xiaomi.mi_connect_service.bt.BtConnectReports;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import app.rfcomm.BluetoothRfcommClient;
import app.ble3.CryptoUtil;
import app.ble3.Logger2;
import prefs.PreferencesWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

public final class BackgroundTask implements Runnable {
    /**
     * Values 0 to 5 pick the branches in run; any other value writes preferences.
     */
    public final int taskType;
    /**
     * Read as a different class depending on taskType.
     */
    public final Object target;

    public BackgroundTask(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Failures are reported through BtConnectReports or BtConnectInfoReporter with code 1006 and a
     * negative detail code that marks the step that failed.
     */
    private final void runConnectThread() {
        BluetoothRfcommClient.ConnectThread connectThread = (BluetoothRfcommClient.ConnectThread) this.target;
        BluetoothRfcommClient manager = connectThread.owner;
        Object[] logArgs = new Object[1];
        logArgs[0] = connectThread.securityMode;
        Logger2.info("BluetoothRfcommClient", "BEGIN mConnectThread SocketType: %s", logArgs);
        UUID uuid = BluetoothRfcommClient.SERVICE_UUID;
        Object governor = manager.governor;
        String packageName = ((AbstractBtGovernor) governor).packageName;
        Logger2.debug("BluetoothRfcommClient", "sendBroadcastBeforeRfcommConnect enter " + packageName);
        // Before any socket is made, the Bluetooth package gets a broadcast naming the governor's
        // package and the current time. It is sent only if the service instance is set.
        Intent intent = new Intent("com.android.bluetooth.rfcomm_create");
        intent.setPackage("com.android.bluetooth");
        intent.putExtra("fromPackage", ((AbstractBtGovernor) governor).packageName);
        intent.putExtra("currentTimeMillis", System.currentTimeMillis());
        Context context = MiConnectService.instance;
        if (context != null) {
            context.sendBroadcast(intent);
        }
        try {
            // Failing to cancel discovery is only logged, so the connection attempt still goes on.
            manager.adapter.cancelDiscovery();
        } catch (Exception e) {
            Logger2.warn("BluetoothRfcommClient", "cancel discovery failed for ", e);
        }
        try {
            // The loop repeats only while socket creation returns null. The UUID is the same for
            // both kinds of socket, and the secure flag decides which kind is made.
            while (connectThread.socket == null) {
                if (connectThread.secure) {
                    connectThread.socket = connectThread.device.createRfcommSocketToServiceRecord(uuid);
                } else {
                    connectThread.socket = connectThread.device.createInsecureRfcommSocketToServiceRecord(uuid);
                }
            }
        } catch (IOException e) {
            // Creation errors are reported with -1814 for IOException and -1810 for anything else.
            // The socket stays null in both cases, so the check below also reports -1805.
            Logger2.error("BluetoothRfcommClient", "Socket Type: %s create() failed", connectThread.securityMode, e);
            BtConnectInfoReporter btConnectInfoReporterInstance = BtConnectInfoReporter.getInstance();
            EndPoint endPoint = connectThread.endPoint;
            BtConnectReports.finishConnect(endPoint, btConnectInfoReporterInstance, 1006, -1814);
        } catch (Exception e) {
            Logger2.error("BluetoothRfcommClient", "Socket Type: %s create() failed", connectThread.securityMode, e);
            BtConnectInfoReporter btConnectInfoReporterInstance = BtConnectInfoReporter.getInstance();
            EndPoint endPoint = connectThread.endPoint;
            BtConnectReports.finishConnect(endPoint, btConnectInfoReporterInstance, 1006, -1810);
        }
        if (connectThread.socket == null) {
            BtConnectInfoReporter btConnectInfoReporterInstance = BtConnectInfoReporter.getInstance();
            BtConnectReports.finishConnect(connectThread.endPoint, btConnectInfoReporterInstance, 1006, -1805);
            Logger2.error("BluetoothRfcommClient", "Socket is null");
            // The session is found by the Bluetooth device, destroyed, and then removed from
            // sessions while holding sessionLock.
            BluetoothRfcommClient.ConnectionSession nullSocketSession = manager.findSession(connectThread.device);
            if (nullSocketSession != null) {
                nullSocketSession.destroy();
                synchronized (manager.sessionLock) {
                    manager.sessions.remove(nullSocketSession);
                }
            }
            return;
        }
        try {
            if (connectThread.socket != null) {
                // connect() blocks until the link is up or fails. A failure reports -1812 and
                // closes the socket. A failing close also reports -1807 along with the first three
                // bytes of the endpoint's id hash.
                connectThread.socket.connect();
            }
        } catch (Exception e) {
            Logger2.error("BluetoothRfcommClient", "socket during connection Socket is: ", connectThread.socket, e);
            BtConnectReports.finishConnect(connectThread.endPoint, BtConnectInfoReporter.getInstance(), 1006, -1812);
            try {
                if (connectThread.socket != null) {
                    connectThread.socket.close();
                }
            } catch (Exception closeError) {
                Logger2.error("BluetoothRfcommClient", "socket during connection failure", connectThread.securityMode, closeError);
                BtConnectInfoReporter.getInstance().finishConnect(1006, -1807, BtUtils2.first3BytesToString(connectThread.endPoint.getIdHash()));
            } finally {
                // The failure is always reported and waiters woken, whatever close() did.
                BluetoothRfcommClient.onConnectionFail(manager, connectThread.endPoint);
                synchronized (connectThread.session.infoLock) {
                    connectThread.session.infoLock.notifyAll();
                    return;
                }
            }
        }
        // ConnectedThread opens the socket streams. Either stream can be null, and that case is
        // reported as -1808 and handled like a failed connect.
        BluetoothRfcommClient.ConnectedThread connectedThread = manager.new ConnectedThread(connectThread.session, connectThread.endPoint, connectThread.socket);
        if (connectedThread.inputStream == null || connectedThread.outputStream == null) {
            Logger2.error("BluetoothRfcommClient", "InStream and OutStream fail to Create");
            BtConnectInfoReporter streamFailReporter = BtConnectInfoReporter.getInstance();
            BtConnectReports.finishConnect(connectThread.endPoint, streamFailReporter, 1006, -1808);
            try {
                if (connectThread.socket != null) {
                    connectThread.socket.close();
                }
            } catch (Exception e) {
                Logger2.error("BluetoothRfcommClient", "mmSocket close fail ", connectThread.securityMode, e);
            } finally {
                BluetoothRfcommClient.onConnectionFail(manager, connectThread.endPoint);
                synchronized (connectThread.session.infoLock) {
                    connectThread.session.infoLock.notifyAll();
                    return;
                }
            }
        } else {
            // The session is found again by the endpoint's BLE device and given the new
            // ConnectedThread. State 3 is set before notifyAll, so a woken waiter that checks the
            // state sees it as connected.
            BluetoothRfcommClient.ConnectionSession existingSession = manager.findSession(connectThread.endPoint.bleDevice);
            if (existingSession != null) {
                existingSession.connectedThread = connectedThread;
            }
            connectThread.session.setState(3);
            synchronized (connectThread.session.infoLock) {
                connectThread.session.infoLock.notifyAll();
            }
            Logger2.info("BluetoothRfcommClient", "BEGIN mConnectedThread");
            // readBuffer holds one read at most. payloadBuffer rebuilds a payload and grows when
            // needed. pending and pendingLength keep bytes not yet used, and destPos is the write
            // offset into payloadBuffer.
            byte[] readBuffer = new byte[36864];
            byte[] payloadBuffer = new byte[36864];
            byte[] pending = new byte[0];
            byte[] payload = new byte[0];
            int pendingLength = 0;
            int destPos = 0;
            readLoop:
            while (connectedThread.inputStream != null) {
                // Each outer pass looks up the session again and needs it to still be in state 3.
                // Otherwise reading stops and the connection is reported lost.
                BluetoothRfcommClient.ConnectionSession currentSession = manager.findSession(connectedThread.endPoint.bleDevice);
                if (currentSession == null) {
                    Logger2.error("BluetoothRfcommClient", "session is null");
                    break;
                }
                if (currentSession.state != 3) {
                    Logger2.error("BluetoothRfcommClient", "session state not in connected state");
                    break;
                }
                try {
                    Logger2.info("BluetoothRfcommClient", "BEGIN mConnectedThread enter");
                    int bytesRead;
                    while (true) {
                        // A read of 0 bytes goes back to the session check. A negative result ends
                        // the stream and leaves the inner loop.
                        bytesRead = connectedThread.inputStream.read(readBuffer);
                        if (bytesRead == 0) {
                            continue readLoop;
                        }
                        Logger2.info("BluetoothRfcommClient", "BEGIN mSocketAttManager READ bytes %ld " + bytesRead);
                        if (bytesRead < 0) {
                            break;
                        }
                        if (bytesRead > 36864) {
                            Logger2.error("BluetoothRfcommClient", "The Data from Remote Device overload");
                            continue;
                        }
                        byte[] empty = new byte[0];
                        // Once nothing is pending, the leftover array is dropped so that only new
                        // bytes fill the frame.
                        if (pendingLength <= 0) {
                            pending = empty;
                        }
                        // The frame is the pending bytes followed by this read. The copy loop
                        // moves pendingLength forward, so afterwards it equals frame.length.
                        byte[] frame = new byte[pendingLength + bytesRead];
                        if (pendingLength > 0) {
                            System.arraycopy(pending, 0, frame, 0, pendingLength);
                        }
                        for (int k = 0; k < bytesRead; k++) {
                            frame[pendingLength] = readBuffer[k];
                            pendingLength++;
                        }
                        // A header needs 5 bytes. With fewer, the partial frame is kept and more
                        // bytes are read.
                        if (pendingLength < 5) {
                            pending = frame;
                            pendingLength = frame.length;
                            continue;
                        }
                        // Header: [0] frame type, [1..2] total payload length, [3..4] chunk length.
                        int payloadLength = ((frame[1] & 255) << 8) + (frame[2] & 255);
                        // Example: header bytes 0, 0x01, 0x00, 0x00, 0x80 give payloadLength 256
                        // and chunkLength 128. A frame needs 133 bytes to hold this chunk, and the
                        // payload needs a second chunk of type 1 or 2.
                        int chunkLength = ((frame[3] & 255) << 8) + (frame[4] & 255);
                        // Chunks are used only once their whole body has arrived. Otherwise the
                        // frame is kept as pending for the next read.
                        if (pendingLength >= chunkLength + 5) {
                            while (true) {
                                int frameLength = chunkLength + 5;
                                if (pendingLength - frameLength < 0) {
                                    break;
                                }
                                byte frameType = frame[0];
                                // Type 0 starts a new payload at offset 0, and types 1 and 2
                                // append at destPos. Any other type copies nothing, but destPos
                                // still moves forward by chunkLength.
                                if (frameType == 0) {
                                    destPos = 0;
                                }
                                int required = destPos + chunkLength;
                                // Growing keeps the first destPos bytes already rebuilt, so a
                                // payload longer than 36864 bytes can still be put together.
                                if (required > payloadBuffer.length) {
                                    byte[] grown = new byte[required];
                                    System.arraycopy(payloadBuffer, 0, grown, 0, destPos);
                                    payloadBuffer = grown;
                                }
                                if (frameType == 0) {
                                    System.arraycopy(frame, 5, payloadBuffer, 0, chunkLength);
                                } else if (frameType == 1) {
                                    System.arraycopy(frame, 5, payloadBuffer, destPos, chunkLength);
                                } else if (frameType == 2) {
                                    System.arraycopy(frame, 5, payloadBuffer, destPos, chunkLength);
                                }
                                destPos += chunkLength;
                                // The used chunk is removed, and the bytes after it are moved to
                                // the front of frame so the next header starts at index 0.
                                // Example: 140 bytes with a 128-byte chunk leaves 7 bytes, moved
                                // from index 133 to index 0.
                                pendingLength = pendingLength - chunkLength - 5;
                                if (pendingLength > 0) {
                                    byte[] rest = new byte[pendingLength];
                                    System.arraycopy(frame, frameLength, rest, 0, pendingLength);
                                    System.arraycopy(rest, 0, frame, 0, pendingLength);
                                }
                                // The payload is done when destPos reaches payloadLength. Only an
                                // exact match copies the first payloadLength bytes into a new
                                // array, and destPos goes back to 0 either way.
                                if (destPos >= payloadLength) {
                                    Logger2.debug("BluetoothRfcommClient", "Bt transfer data destPos: " + destPos + " payload " + payloadLength);
                                    if (destPos == payloadLength) {
                                        payload = new byte[payloadLength];
                                        System.arraycopy(payloadBuffer, 0, payload, 0, payloadLength);
                                    }
                                    // Payloads are delivered only for a type 1 connection that has
                                    // a SocketAttManager. They go as message 3, with the endpoint
                                    // as obj and the bytes in the data bundle under
                                    // recvThreadName.
                                    if (connectedThread.type == 1 && currentSession.socketAttManager != null) {
                                        Logger2.info("BluetoothRfcommClient", "Bt transfer data to Socket: ");
                                        BluetoothRfcommClient.SocketAttManager socketAttManager = currentSession.socketAttManager;
                                        EndPoint endPoint = connectedThread.endPoint;
                                        Handler handler = socketAttManager.recvHandler;
                                        Message message = handler.obtainMessage();
                                        message.what = 3;
                                        message.obj = endPoint;
                                        message.getData().putByteArray(socketAttManager.recvThreadName, payload);
                                        handler.sendMessage(message);
                                    }
                                    destPos = 0;
                                }
                                // The next header is read only when more than 5 bytes are left.
                                // Otherwise the loop head tests the remaining length against the
                                // previous chunkLength.
                                if (pendingLength <= 5) {
                                    continue;
                                }
                                payloadLength = ((frame[1] & 255) << 8) + (frame[2] & 255);
                                chunkLength = ((frame[3] & 255) << 8) + (frame[4] & 255);
                            }
                        }
                        // frame is now the pending buffer, and only its first pendingLength bytes
                        // are valid after chunks were removed.
                        pending = frame;
                    }
                    // This is reached only after a negative read. The throw sends end-of-stream
                    // down the same disconnect path as a read error.
                    throw new IOException("read return: " + bytesRead);
                } catch (IOException e) {
                    Logger2.warn("BluetoothRfcommClient", "disconnected", e);
                    // A lost link is reported as 1005 with -1832. A failure to close the socket is
                    // only logged.
                    BtConnectInfoReporter.getInstance().finishLink(1005, -1832, BtUtils2.first3BytesToString(connectedThread.endPoint.getIdHash()));
                    try {
                        BluetoothSocket bluetoothSocket = connectedThread.socket;
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (Exception closeError) {
                        Logger2.warn("BluetoothRfcommClient", "disconnected socket abnormal", e);
                    }
                }
                // After a disconnect the outer loop ends, and every exit from it leads to
                // onConnectionLost below.
                break;
            }
            BluetoothRfcommClient.onConnectionLost(manager, connectedThread.endPoint);
            Logger2.info("BluetoothRfcommClient", "END mConnectThread SocketType: %s", connectThread.securityMode);
            return;
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                MiIdentityManager miIdentityManager = (MiIdentityManager) this.target;
                Logger2.info("e", "MiIdentity generateKeyPair start");
                // keyPair is set even when generation returns null, so after a failure it is null
                // and the failure is logged.
                if ((miIdentityManager.keyPair = CryptoUtil.generateEcdhKeyPair()) == null) {
                    Logger2.error("e", "Error on generating keypair");
                }
                Logger2.info("e", "MiIdentity generateKeyPair end");
                break;
            case 1:
                ((View) this.target).requestLayout();
                break;
            case 2:
                WifiCapabilityHelper.probeTdls((WifiCapabilityHelper) this.target);
                break;
            case 3:
                ((ExecutorHelper.Task) this.target).run();
                break;
            case 4:
                BluetoothRfcommServerStubImpl.runScheduledWork((BluetoothRfcommServerStubImpl) this.target);
                break;
            case 5:
                // Runs the whole RFCOMM connect and read loop on this thread, so it holds the
                // thread for the whole life of the connection.
                runConnectThread();
                break;
            default:
                PreferencesWriter preferencesWriter = (PreferencesWriter) this.target;
                // Locking entries keeps the iteration and the commit together, so other code that
                // locks on entries cannot change the set halfway through.
                synchronized (preferencesWriter.entries) {
                    SharedPreferences.Editor editor = preferencesWriter.preferences.edit();
                    String key = preferencesWriter.key;
                    StringBuilder sb = new StringBuilder();
                    Iterator it = preferencesWriter.entries.iterator();
                    while (it.hasNext()) {
                        // Each entry is followed by the separator, so the result ends with one.
                        // Example: entries a and b with separator "," give "a,b,".
                        sb.append((String) it.next()).append(preferencesWriter.separator);
                    }
                    // commit() writes synchronously on this thread and stores the whole joined
                    // string under key.
                    editor.putString(key, sb.toString()).commit();
                    break;
                }
        }
    }
}
