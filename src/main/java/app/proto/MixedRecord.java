package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * computeSerializedSize and writeTo must skip the same empty fields, or the computed size will not
 * match the bytes written.
 */
public final class MixedRecord extends ExtendableMessageNano<MixedRecord> {

  public int mode = 1;
  public String name = "";
  public String label = "";
  public String description = "";
  public int level = 0;
  public byte[] payload = WireFormatNano.EMPTY_BYTES;
  public String comment = "";

  public MixedRecord() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // A negative int32 is sign-extended to a ten-byte varint. Mode 1 takes two bytes with its tag.
    size += CodedOutputByteBufferNano.computeInt32Size(1, mode);
    size += CodedOutputByteBufferNano.computeStringSize(2, name);
    size += CodedOutputByteBufferNano.computeStringSize(3, label);
    size += CodedOutputByteBufferNano.computeStringSize(4, description);
    size += CodedOutputByteBufferNano.computeInt32Size(5, level);
    // Arrays.equals compares contents, so any zero-length payload is omitted, not just the shared
    // EMPTY_BYTES instance.
    if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
      size += CodedOutputByteBufferNano.computeBytesSize(6, payload);
    }
    if (!comment.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, comment);
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // Tag 8 is field 1 as a varint. An out-of-range value is still consumed, and mode keeps its
      // previous value, which is 1 on a fresh instance.
      if (tag == 8) {
        // Values outside the known enum range are dropped.
        int value = input.readInt32();
        if (value == 1 || value == 2) {
          mode = value;
        }
      } else if (tag == 18) {
        name = input.readString();
      } else if (tag == 26) {
        label = input.readString();
      } else if (tag == 34) {
        description = input.readString();
      } else if (tag == 40) {
        // Values outside the known enum range are dropped.
        int value = input.readInt32();
        if (value == 0 || value == 1 || value == 2 || value == 3) {
          level = value;
        }
      } else if (tag == 50) {
        payload = input.readBytes();
      } else if (tag == 58) {
        comment = input.readString();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeInt32(1, mode);
    output.writeString(2, name);
    output.writeString(3, label);
    output.writeString(4, description);
    output.writeInt32(5, level);
    if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
      output.writeBytes(6, payload);
    }
    if (!comment.equals("")) {
      output.writeString(7, comment);
    }
    super.writeTo(output);
  }
}
