/*
 * Sends one outgoing attribute operation over the RFCOMM socket for a remote EndPoint and reports
 * the outcome to any thread waiting on it. The payload, taken from the data bundle under
 * sendThreadName, is split into chunks of at most 766 bytes. Each chunk gets a 5-byte header and
 * is written either through the socket's reflective four-argument write or through the
 * connection's OutputStream. For request messages only, the outcome code (0 sent, -1 failed, -99
 * filtered) is then stored in the notify, write or read slot chosen by arg2, and the matching
 * waiter is woken. Newer peers use per-sequence maps and older peers use single monitor fields.
 */
package app.rfcomm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import app.rfcomm.BluetoothRfcommClient.ConnectedThread;
import app.rfcomm.BluetoothRfcommClient.ConnectionSession;
import app.rfcomm.BluetoothRfcommClient.SocketAttManager;
import app.ble3.Logger2;
import app.ble3.Reflect;

import java.io.OutputStream;
import java.util.concurrent.locks.Condition;

/**
 * Because the Handler is bound to the given Looper, writes for one manager go out one message at a
 * time, in queue order.
 */
public final class WriteHandler extends Handler {
    public final SocketAttManager manager;

    public WriteHandler(SocketAttManager att, Looper looper) {
        super(looper);
        this.manager = att;
    }

    @Override
    public final void handleMessage(Message message) {
        EndPoint endPoint = (EndPoint) message.obj;
        int what = message.what;
        // Only what 1 is a request whose result must be reported. Replies queued by
        // AttributeOpsHandler use what 2 and are sent without signalling anyone.
        boolean isRequest = what == 1;
        // A null EndPoint skips everything, including the final log line.
        if (endPoint != null) {
            SocketAttManager att = this.manager;
            byte[] buffer = message.getData().getByteArray(att.sendThreadName);
            // arg1 is passed unchanged as the last argument of the reflective socket write, and
            // arg2 selects which waiter receives the result.
            int writeOption = message.arg1;
            int dataType = message.arg2;
            BluetoothRfcommClient rfcommClient = att.client;
            ConnectionSession session = rfcommClient.findSession(endPoint.bleDevice);
            // Stays -1 on every failure path except the filtered write, which sets -99. Only a
            // complete send sets 0.
            int writeResult = -1;
            // Every early exit breaks out of this labelled block, so control always reaches the
            // result reporting below.
            write:
            if (session == null) {
                Logger2.error("BluetoothRfcommClient", "write: session is null");
            } else {
                synchronized (rfcommClient) {
                    // The state is read under the client's monitor. Any state other than 3 is
                    // logged as not connected, and nothing is written.
                    if (session.state != 3) {
                        Logger2.error("BluetoothRfcommClient", "session is not connected");
                        break write;
                    }
                }
                Logger2.error("BluetoothRfcommClient", "write start");
                ConnectedThread connectedThread = session.connectedThread;
                if (connectedThread == null) {
                    Logger2.error("BluetoothRfcommClient", "write: Connected Object is null");
                } else {
                    BluetoothRfcommClient outer = rfcommClient;
                    // A null or empty buffer, or one over 36864 bytes, is rejected before any
                    // packet is sent, and the result stays -1.
                    if (buffer != null && buffer.length > 0) {
                        if (buffer.length > 36864) {
                            Logger2.error("BluetoothRfcommClient", "Write Data to Remote device overload");
                        } else {
                            try {
                                Logger2.info("BluetoothRfcommClient", "BEGIN mSocketAttManager WRITE length = " + buffer.length);
                                // Lengths above 32767 overflow the short, but the header keeps
                                // only the low 16 bits, so 36864 is still encoded as 0x90 0x00.
                                short totalLength = (short) buffer.length;
                                // 3 marks that no packet has been sent yet.
                                int previousType = 3;
                                int offset = 0;
                                while (true) {
                                    if (buffer.length - offset <= 0) {
                                        writeResult = 0;
                                        break write;
                                    }
                                    int packetType = 0;
                                    byte[] array;
                                    // The first packet is type 0, each later full 766-byte packet
                                    // is type 1, and the last packet of a multi-packet buffer is
                                    // type 2. A buffer of at most 766 bytes goes as a single type
                                    // 0 packet. For example, 2000 bytes go as 766 (type 0), 766
                                    // (type 1), then 468 (type 2).
                                    if (buffer.length - offset > 766) {
                                        array = new byte[766];
                                        System.arraycopy(buffer, offset, array, 0, 766);
                                        offset += 766;
                                        if (previousType != 3) {
                                            packetType = (previousType == 0 || previousType == 1) ? 1 : previousType;
                                        }
                                    } else {
                                        int remaining = buffer.length - offset;
                                        array = new byte[remaining];
                                        System.arraycopy(buffer, offset, array, 0, remaining);
                                        packetType = previousType == 3 ? 0 : 2;
                                        offset += remaining;
                                    }
                                    int length = array.length;
                                    // 5-byte header: packet type, total length and chunk length, both big-endian
                                    byte[] header = new byte[]{(byte) packetType, (byte) (totalLength >> 8 & 0xff),
                                            (byte) (totalLength & 0xff), (byte) (length >> 8 & 0xff), (byte) (length & 0xff)};
                                    // Each packet is 5 plus the chunk length. For the 2000-byte
                                    // example, the first header is 0x00 0x07 0xD0 0x02 0xFE.
                                    byte[] packet = new byte[5 + array.length];
                                    System.arraycopy(header, 0, packet, 0, 5);
                                    System.arraycopy(array, 0, packet, 5, array.length);
                                    // The session and stream are checked again before every
                                    // packet. If either is gone mid-send, the connected thread is
                                    // closed and the send stops with -1, possibly after partial
                                    // output.
                                    if (outer.findSession(endPoint.bleDevice) == null) {
                                        Logger2.error("BluetoothRfcommClient", "session is null");
                                        connectedThread.close2(endPoint);
                                        break write;
                                    }
                                    OutputStream outputStream = connectedThread.outputStream;
                                    if (outputStream == null) {
                                        Logger2.error("BluetoothRfcommClient", "outputStream is null");
                                        connectedThread.close2(endPoint);
                                        break write;
                                    }
                                    // Without the secure flag the stream is written directly, and
                                    // an IOException there reaches the outer catch.
                                    if (!outer.secure) {
                                        outputStream.write(packet);
                                        Logger2.info("BluetoothRfcommClient", "write end , size is " + packet.length);
                                    } else {
                                        try {
                                            // The four-argument write is called by reflection. If
                                            // the method is missing, the send falls back to the
                                            // stream write, and a negative return count stops the
                                            // send with -99.
                                            int written = (Integer) Reflect.invokeMethod(connectedThread.socket, "write",
                                                    new Class[]{byte[].class, int.class, int.class, int.class},
                                                    new Object[]{packet, 0, packet.length, writeOption});
                                            Logger2.info("BluetoothRfcommClient", "write data end , size is " + written + "," + writeOption);
                                            if (written < 0) {
                                                Logger2.info("BluetoothRfcommClient", "The write operation is filtered by BSP");
                                                writeResult = -99;
                                                break write;
                                            }
                                        } catch (NoSuchMethodException e) {
                                            Logger2.log(4, "BluetoothRfcommClient", "No write method in BluetoothSocket. ", e);
                                            outputStream.write(packet);
                                            Logger2.info("BluetoothRfcommClient", "write end , size is " + packet.length);
                                        } catch (Exception e) {
                                            Logger2.exception("BluetoothRfcommClient", "BluetoothSocket.write exception ", e);
                                            break write;
                                        }
                                    }
                                    // Kept so that the next chunk's type can be derived from it.
                                    previousType = packetType;
                                }
                            } catch (Exception e) {
                                // Stream write errors land here. The link failure is reported with
                                // fixed codes, and the result stays -1.
                                Logger2.exception("BluetoothRfcommClient", "Exception during write", e);
                                BtConnectInfoReporter.getInstance().finishLink(1005, -1832,
                                        BtUtils2.first3BytesToString(connectedThread.endPoint.getIdHash()));
                            }
                        }
                    } else {
                        Logger2.error("BluetoothRfcommClient", "write buffer is null");
                    }
                }
            }

            // This sequence, read from the sent bytes, is the key used to find the waiter and the
            // result slot for this send.
            int sequence = BtUtils2.getSequenceId2(buffer);
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "send index is " + sequence + ", ret " + writeResult);
            if (isRequest) {
                // For newer peers the result is stored and the waiter signalled while holding the
                // lock. If no waiter is registered for the sequence, nothing is stored.
                if (att.btHelper.isVersionAtLeast8(endPoint)) {
                    switch (dataType) {
                        case 0: {
                            Condition waiter = att.notifyWaiter.getCondition(sequence);
                            if (waiter != null) {
                                att.notifyLock2.lock();
                                try {
                                    att.notifyResults.put(sequence, writeResult);
                                    waiter.signalAll();
                                } catch (Exception ignored) {
                                } finally {
                                    att.notifyLock2.unlock();
                                }
                            }
                            break;
                        }
                        case 1: {
                            Condition waiter = att.writeWaiter.getCondition(sequence);
                            if (waiter != null) {
                                att.writeLock.lock();
                                try {
                                    att.writeResults.put(sequence, writeResult);
                                    waiter.signalAll();
                                } catch (Exception ignored) {
                                } finally {
                                    att.writeLock.unlock();
                                }
                            }
                            break;
                        }
                        // A read is reported here only when the send failed. On success the waiter
                        // keeps waiting for the peer's READRSP, which AttributeOpsHandler records
                        // under the same sequence.
                        case 2: {
                            if (writeResult != 0) {
                                Condition waiter = att.readWaiter.getCondition(sequence);
                                if (waiter != null) {
                                    att.readLock.lock();
                                    try {
                                        att.readResults.put(sequence, writeResult);
                                        waiter.signalAll();
                                    } catch (Exception ignored) {
                                    } finally {
                                        att.readLock.unlock();
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            Logger2.warn("BluetoothRfcommClient: SocketAttManager", "the type of data is invalid");
                            break;
                        }
                    }
                } else {
                    // Older peers have one result field and one monitor per data type, so each
                    // send overwrites the previous result and notifyAll wakes every thread waiting
                    // on that monitor.
                    switch (dataType) {
                        case 0: {
                            synchronized (att.notifyMonitor) {
                                att.notifyResult = writeResult;
                                att.notifyMonitor.notifyAll();
                            }
                            break;
                        }
                        case 1: {
                            synchronized (att.writeMonitor) {
                                att.writeResult = writeResult;
                                att.writeMonitor.notifyAll();
                            }
                            break;
                        }
                        case 2: {
                            // As above, a successful read send is left for the READRSP handling to
                            // complete.
                            if (writeResult != 0) {
                                synchronized (att.readMonitor) {
                                    att.readResult = writeResult;
                                    att.readMonitor.notifyAll();
                                }
                            }
                            break;
                        }
                        default: {
                            Logger2.warn("BluetoothRfcommClient: SocketAttManager", "the type of data is invalid");
                            break;
                        }
                    }
                }
            }
            Logger2.debug("BluetoothRfcommClient: SocketAttManager", "writeData " + writeResult);
        }
    }
}
