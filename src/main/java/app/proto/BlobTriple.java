package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Every field is serialized even when empty, so none may be null.
 */
public final class BlobTriple extends ExtendableMessageNano<BlobTriple> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;
  public byte[] third = WireFormatNano.EMPTY_BYTES;

  public BlobTriple() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // A 128-byte array needs a two-byte length varint: 1 + 2 + 128 = 131 bytes.
    size += CodedOutputByteBufferNano.computeBytesSize(1, first);
    size += CodedOutputByteBufferNano.computeBytesSize(2, second);
    size += CodedOutputByteBufferNano.computeBytesSize(3, third);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // Each tag is the field number times eight plus wire type 2: field 1 gives 10, field 2 gives
      // 18, field 3 gives 26.
      if (tag == 10) {
        first = input.readBytes();
      } else if (tag == 18) {
        second = input.readBytes();
      } else if (tag == 26) {
        third = input.readBytes();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeBytes(1, first);
    output.writeBytes(2, second);
    output.writeBytes(3, third);
    super.writeTo(output);
  }
}
