/*
 * Reassembles SPP frames from chunks of incoming bytes. parseLoop merges new bytes into the
 * current SppPacket, parses it and acts on the result. A complete packet goes to the handler as a
 * message with what 1, a bad prefix triggers another parse, and incomplete data arms a 10-second
 * timer that discards the partial packet if no more bytes arrive. Bytes left after a frame carry
 * over to the next packet.
 */
package spp;

import static com.xiaomi.wearable.core.CoreExtKt.logger;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.wearable.spp.ParseResult;

import ble.channel.TaskScheduler;

public final class SppWorker {

    private static final String TAG = "SppWorker";

    /**
     * True between packets: the next call starts a new SppPacket instead of merging into the
     * current one.
     */
    public volatile boolean readyForNewPacket = true;
    public volatile SppPacket packet;
    /**
     * Bytes that followed the last parsed frame; they seed the next packet ahead of new data.
     */
    public volatile byte[] remainingData;
    public final Handler handler;
    public final TaskScheduler timer = new TaskScheduler(SppLooperHolder.getLooper());

    public final TaskScheduler.Task timeoutTask = new TaskScheduler.Task(SppWorker.class.getSimpleName()) {
        @Override
        public final void execute() {
            logger.i(TAG, "time out reset sppPacket,thread:" + Thread.currentThread().getName());
            resetParser();
        }

        @Override
        public final void finish() {
            timer.clearTask();
        }
    };

    public SppWorker(@NonNull Handler handler) {
        this.handler = handler;
    }

    /**
     * A new packet with neither leftover nor new data leaves packet unchanged. Merging with no
     * current buffer throws, and parseLoop catches that and resets.
     */
    public final void createOrMergePacket(byte[] data) {
        logger.i(TAG, "createOrMergeSppPacket: ");
        if (readyForNewPacket) {
            readyForNewPacket = false;

            if (null != remainingData) {
                logger.i(TAG, "new sppPacket remaining length:" + remainingData.length + " " + "thread:" + Thread.currentThread().getName());
                this.packet = new SppPacket(remainingData);
                if (null != data) {
                    packet.mergeData(data);
                }
                remainingData = null;
            } else if (null != data) {
                logger.i(TAG, "new sppPacket remaining length:0," + "thread:" + Thread.currentThread().getName());
                this.packet = new SppPacket(data);
            } else {
                logger.i(TAG, "createOrMergeSppPacket: new read data = null");
            }
        } else if (null != data) {
            if (null != packet && packet.packetData != null) {
                logger.i(TAG, "sppPacket merge thread:" + Thread.currentThread().getName());
                packet.mergeData(data);
                // New bytes arrived, so the incomplete-packet timeout no longer applies.
                if (timer.isPending()) {
                    logger.i(TAG, "stop timer," + "thread:" + Thread.currentThread().getName());
                    timer.cancel();
                }
            } else {
                throw new NullPointerException("sppPacket can't be null or packetData can't be null");
            }
        } else {
            logger.i(TAG, "createOrMergeSppPacket: read data = null");
        }

    }

    public final void doNextByParseResult(ParseResult parseResult) {
        logger.i(TAG, "doNextByParseResult() called with: resultCode = [" + parseResult + "]");

        switch (parseResult) {
            case INCOMPLETE:
                // If no data is merged within 10 seconds, the timeout task resets the parser.
                timer.schedule(this.timeoutTask, 10000L);
                return;
            case SUCCESS:
                readyForNewPacket = true;
                remainingData = null;
                // Leftover bytes move to remainingData and are cleared from the packet, so the
                // packet sent to the handler carries only its parsed frame.
                if (null != packet.packetData && packet.packetData.length > 0) {
                    remainingData = packet.packetData;
                    packet.packetData = null;
                }

                logger.i(TAG, "parse data success,thread:" + Thread.currentThread().getName());
                final SppPacket packet = this.packet;

                final Message message = handler.obtainMessage(1);
                message.obj = packet;
                handler.sendMessage(message);

                // The leftovers may already hold another full frame, so they are parsed at once
                // rather than after the next read.
                if (remainingData != null) {
                    parseLoop(null);
                }

                return;
            // parseData has already trimmed the buffer, so the same packet is parsed again; each
            // retry shortens or empties it, which ends the recursion.
            case RETRY:
                parseLoop(null);
        }
    }

    public final void parseLoop(@Nullable byte[] data) {
        try {
            createOrMergePacket(data);
            final SppPacket sppPacket = this.packet;
            ParseResult parseResult = sppPacket.parseData();
            doNextByParseResult(parseResult);
        } catch (Exception e) {
            e.printStackTrace();
            logger.i(TAG, "loop parse error:" + e.getMessage());
            resetParser();
        }
    }

    /**
     * Cancels a pending timeout and drops the packet and leftovers.
     */
    public final void resetParser() {
        if (timer.isPending()) {
            timer.cancel();
        }
        readyForNewPacket = true;
        packet = null;
        remainingData = null;
    }
}
