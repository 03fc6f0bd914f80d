/*
 * Moves framed messages over a pair of USB bulk endpoints and runs its own read loop as a thread.
 * send encodes data into txBuffer under a write lock, then writes the frames one by one to the out
 * endpoint. run keeps queueing 64-byte reads on the in endpoint, feeds each packet to rxBuffer
 * and, at message end, joins the slices and passes the result to the ReadDispatcher callback. The
 * bEnable flag gates both paths, and close clears it before cancelling the request and closing the
 * connection. The constructor leaves mConnection, mRequest and bEnable unset, while send and run
 * rely on them.
 */
package uwb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.ble3.Logger2;

public final class UsbTransport extends Thread implements UwbChannel {
    public static final String TAG = "UwbTemplate-" + UsbTransport.class.getSimpleName();
    public final FrameBuffer txBuffer;
    public final FrameBuffer rxBuffer;
    public UwbChannel.ReadCallback readCb = null;

    public UsbDeviceConnection mConnection;

    public final UsbInterface mInterface;

    public final UsbManager mUsbManager;

    public final UsbEndpoint mInEpt;

    public final UsbEndpoint mOutEpt;

    public UsbRequest mRequest;

    /**
     * Checked by send before writing and by run on every iteration; volatile so a close on another
     * thread is seen by the loop.
     */
    public volatile boolean bEnable = false;


    /**
     * Keeps request cancel and connection close from interleaving when close is called from two
     * threads, such as the read loop and a caller.
     */
    public final Object mCloseLock = new Object();

    /**
     * Only the write lock is taken, so each send has txBuffer to itself and the frames of two
     * messages never mix.
     */
    public final ReentrantReadWriteLock mTxBufferRwLock = new ReentrantReadWriteLock();

    public UsbTransport(UsbManager usbManager,
                        UsbInterface usbInterface,
                        UsbEndpoint mOutEpt,
                        UsbEndpoint mInEpt) {
        mUsbManager = usbManager;
        mInterface = usbInterface;
        this.mInEpt = mInEpt;
        this.mOutEpt = mOutEpt;
        rxBuffer = new FrameBuffer();
        txBuffer = new FrameBuffer();
    }

    /**
     * Closes first, then clears readCb, which run checks before delivering a message.
     */
    @Override
    public final void reset() {
        this.close();
        readCb = null;
    }

    /**
     * Returns -1 when the channel is disabled, encoding fails, a frame transfer returns -1 or an
     * exception occurs; otherwise the result of the last bulk transfer. If mConnection is null the
     * frames are discarded unsent and -1 is returned.
     */
    @Override
    public final int send(byte[] data) {
        Logger2.info(TAG, "Usb transport send", new Object[0]);
        if (!bEnable) {
            Logger2.error(TAG, "usb channel is closed");
            return -1;
        }

        boolean ret = false;
        int len = -1;
        int readValue = -1;

        try {
            mTxBufferRwLock.writeLock().lock();
            // Here data size may be more than default MAX BUFFER.
            // NOTES:WE need split the whole data to default size.
            ret = txBuffer.encodeFrames(data);
            if (!ret) {
                Logger2.info(TAG, "write failed writeToResult : " + ret);
                return -1;
            } else {
                Logger2.info(TAG, "writeToResult value : " + txBuffer.frames.size());
                while (true) {
                    if (txBuffer.frames.isEmpty()) {
                        /**
                         *  send the last portion of data, in case all packet has the same size,
                         *  and their is more data to be sent, so we need send 0 to USB device
                         *  side, which indicate all data are sent to device.
                         */
                        if (len == 64) {
                            // len holds the size of the last frame sent successfully. A 64-byte
                            // last frame carries header 63, which the receiver reads as more to
                            // come, so a single zero byte marks the end; for 126 bytes of data the
                            // frames are 64 and 64 bytes and the zero packet follows.
                            byte[] sendData = new byte[1];
                            sendData[0] = 0;
                            int result = mConnection.bulkTransfer(mOutEpt, sendData, sendData.length,
                                    1000);
                            Logger2.info(TAG, "send zero end packet with result:" + result);
                            return result;
                        } else {
                            return readValue;
                        }
                    }
                    byte[] sendData = txBuffer.frames.removeFirst();
                    if (mConnection != null) {
                        readValue = mConnection.bulkTransfer(mOutEpt, sendData, sendData.length,
                                1000);
                        if (readValue > 0) {
                            len = sendData.length;
                            Thread.sleep(8);
                        }
                        Logger2.info(TAG, "bulkTransfer reponseCode : " + readValue);
                        // On failure the remaining frames are dropped and len is reset, so the
                        // loop ends at the empty check and returns -1 without a zero packet.
                        if (readValue == -1) {
                            txBuffer.frames.clear();
                            len = -1;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception : " + exception.getMessage());
            return -1;
        } finally {
            try {
                mTxBufferRwLock.writeLock().unlock();
            } catch (Exception e) {
                Log.e(TAG, "mTxBufferRwLock unlock exception." + e.getMessage());
            }
        }

    }

    @Override
    public final synchronized boolean setReadCallback(ReadDispatcher callback) {
        this.readCb = callback;
        return true;
    }

    /**
     * bEnable is cleared outside the lock so the read loop stops at its next check; a failed
     * cancel is logged and the connection is still closed.
     */
    @Override
    public final void close() {
        bEnable = false;
        synchronized (mCloseLock) {
            if (mConnection != null) {
                try {
                    mRequest.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "UsbBusinessChannel close error : " + e.getMessage());
                }
                mConnection.close();
            }
        }
    }

    /**
     * When the loop sees bEnable false it calls close itself, so close may run twice.
     */
    @Override
    public final void run() {
        int ret = -1;
        FrameBuffer frameBuffer = rxBuffer;
        while (true) {
            if (!bEnable) {
                Logger2.info(TAG, "close read usb data.");
                close();
                return;
            }
            byte[] readData = new byte[64];
            ByteBuffer buffer = ByteBuffer.wrap(readData);
            if (mRequest.queue(buffer, 64)) {
                UsbRequest usbRequest = mConnection.requestWait();
                if (usbRequest != null) {
                    // After the request completes, the buffer's position is taken as the number of
                    // bytes received.
                    int bufferLengh = buffer.position();
                    if (bufferLengh > 0) {
                        byte[] buf = new byte[bufferLengh];
                        try {
                            System.arraycopy(readData, 0, buf, 0, bufferLengh);
                            ret = frameBuffer.parseFrame(buf);
                            // Frame end.
                            if (ret == 2) {
                                int frameNum = frameBuffer.frames.size();
                                Logger2.info(TAG, "getFramSize : " + frameNum);
                                byte[] ele = frameBuffer.frames.get(frameBuffer.frames.size() - 1);
                                // The message length assumes every slice but the last holds 63
                                // bytes: slices of 63, 63 and 4 bytes give (3 - 1) * 63 + 4 = 130.
                                int pktNum = ((frameNum - 1) * 63) + ele.length;
                                byte[] lastDimension = new byte[pktNum];
                                Logger2.info(TAG, "lastFram sise:" + ele.length);
                                int index = 0;
                                while (!frameBuffer.frames.isEmpty()) {
                                    byte[] slice = frameBuffer.frames.removeFirst();
                                    System.arraycopy(slice, 0, lastDimension, index, slice.length);
                                    index += slice.length;
                                }
                                if (readCb != null) {
                                    ((ReadDispatcher) readCb).onDataRead(pktNum, lastDimension);
                                } else {
                                    Logger2.error(TAG, "mReadCb is null, please check it.");
                                }
                                continue;
                            } else if (ret == 1) {
                                Logger2.info(TAG, "data continue");
                                continue;
                            } else if (ret == -1) {
                                // Oversized packet: the partial message collected so far is
                                // discarded.
                                Logger2.error(TAG, "transport channel error,clear.");
                                frameBuffer.frames.clear();
                                continue;
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            Logger2.error(TAG, "IndexOutOfBoundsException error : " + ex.getMessage());
                        } catch (ArrayStoreException ex) {
                            Logger2.error(TAG, "IndexOutOfBoundsException error : " + ex.getMessage());
                        }
                    } else {
                        // Zero-byte completion: back off before reading again.
                        pauseBeforeRetry();
                    }
                    continue;
                }
            }
            // Reached when queue is refused or requestWait returns null.
            pauseBeforeRetry();
        }
    }

    /**
     * Fixed 600 ms back-off; an interrupt or other exception is logged and swallowed, so the
     * caller just continues.
     */
    public static void pauseBeforeRetry() {
        try {
            Thread.sleep(600L);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.debug(TAG, "wait exception : " + ex.getMessage(), new Object[0]);
        }
    }
}
