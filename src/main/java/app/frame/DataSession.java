package app.frame;

import java.util.ArrayList;
import java.util.Arrays;

public final class DataSession {

  public final StateListener callback;
  // Frames waiting to be sent, each carrying at most 68 bytes of payload
  public final ArrayList<Frame> pendingFrames = new ArrayList<>();
  // Received payload chunks, joined once the last frame arrives
  public final ArrayList<byte[]> receivedChunks = new ArrayList<>();

  public final int remoteAddr;
  public final int localAddr;

  public Frame lastFrame;

  public boolean lastAck = false;
  public boolean extensionPending = false;
  public boolean awaitingAck = false;
  public int receivedSeq = 0;
  public int sentSeq = 0;
  public int lastDataSeq = 1;

  // The next data sequence to send
  public int nextSeq = 0;

  /** Determines if a {@code dataSendFinishCallback} call should be made. */
  public boolean sendFinishPending = false;

  /**
   * Parameter order is local address, then remote.
   */
  public DataSession(NxpUwbAdapter.NoopListener callback, int localAddr, int remoteAddr) {
    this.callback = callback;
    this.localAddr = localAddr;
    this.remoteAddr = remoteAddr;
  }

  /** Called when the device receives a serialized frame. */
  public void onFrameReceived(byte[] data) {
    if (data == null) {
      return;
    }
    // Null input and anything shorter than 4 bytes are ignored before parsing.
    if (data.length < 4) {
      return;
    }
    Frame frame = new Frame();
    frame.parseBytes(data);
    // Frames from any address but the peer are dropped before touching state.
    if (frame.address != remoteAddr) {
      return;
    }
    // the peer acknowledged the frame that was last sent
    if (awaitingAck && frame.hasExtension && sentSeq == frame.extension) {
      awaitingAck = false;
    }
    lastAck = frame.ack;
    // Channel 0 carries no data; as enqueueData builds them, 1 marks a middle chunk and 2 the
    // last.
    if (frame.channel != 0) {
      extensionPending = true;
      receivedSeq = frame.type;
      // Sequences alternate 0 and 1, so a repeat is a retransmission: it is dropped but still
      // acknowledged. lastDataSeq starts at 1 so a first frame with sequence 0 is accepted.
      if (receivedSeq == lastDataSeq) {
        return;
      }
      lastDataSeq = receivedSeq;

      receivedChunks.add(Arrays.copyOf(frame.payload, frame.payload.length));
      if (frame.channel != 2) {
        return;
      }
      // On the last chunk, joins all chunks in arrival order and clears them: 68 + 68 + 14 bytes
      // give 150.
      int size = 0;
      for (byte[] array : receivedChunks) {
        size += array.length;
      }
      byte[] dataToSend = new byte[size];
      int index = 0;
      for (byte[] array2 : receivedChunks) {
        System.arraycopy(array2, 0, dataToSend, index, array2.length);
        index += array2.length;
      }
      callback.dataReceivedCallback(dataToSend);
      receivedChunks.clear();
    }
  }

  /**
   * Gets the frame to be sent to peer.
   *
   * @return Serialized frame; an empty frame when nothing is pending.
   */
  public byte[] nextFrame() {
    Frame frame;
    // While the peer's last frame set ack, only an empty frame goes out.
    if (!lastAck) {
      if (awaitingAck) {
        // 如果等待ack，再发送上次的内容
        frame = lastFrame;
      } else if (!pendingFrames.isEmpty()) { // 如果有待发送的，就发送
        lastFrame = new Frame();
        synchronized (this.pendingFrames) {
          // Copies through toBytes and parseBytes, so retransmissions resend lastFrame unchanged.
          lastFrame.parseBytes(this.pendingFrames.get(0).toBytes());
          this.pendingFrames.remove(0);
        }
        frame = lastFrame;
        awaitingAck = true;
        sentSeq = frame.type;
      } else {
        frame = new Frame();
        frame.address = localAddr;
        frame.channel = 0;
      }
    } else {
      frame = new Frame();
      frame.address = localAddr;
      frame.channel = 0;
    }
    // The acknowledgement for the last received data rides on whatever frame goes out next, data
    // or empty.
    if (extensionPending) {
      frame.hasExtension = true;
      frame.extension = receivedSeq;
      extensionPending = false;
    }
    // The finish callback fires once, only after the queue drains and the last frame is
    // acknowledged.
    boolean finished = false;
    synchronized (pendingFrames) {
      if (pendingFrames.isEmpty() && !awaitingAck && sendFinishPending) {
        sendFinishPending = false;
        finished = true;
      }
    }
    if (finished) {
      callback.dataSendFinishCallback();
    }
    return frame.toBytes();
  }

  /** Make frame from data to be sent. */
  public void enqueueData(byte[] payloadArr) {
    // 150 bytes become frames of 68, 68 and 14 with channels 1, 1, 2. Empty input adds no frames
    // but still sets sendFinishPending, so the next nextFrame reports finish.
    final int length = payloadArr.length;
    synchronized (pendingFrames) {
      sendFinishPending = true;
      int offset = 0;
      while (offset != length) {
        Frame frame = new Frame();
        frame.address = localAddr;
        byte[] arr = new byte[Math.min(length - offset, 68)];
        System.arraycopy(payloadArr, offset, arr, 0, arr.length);
        offset += arr.length;
        frame.type = nextSeq;
        frame.payload = Arrays.copyOf(arr, arr.length);
        // The sequence keeps alternating 0 and 1 across calls, not restarting per message.
        nextSeq = (nextSeq + 1) % 2;
        if (offset != length) {
          frame.channel = 1;
        } else {
          frame.channel = 2;
        }
        pendingFrames.add(frame);
      }
    }
  }
}
