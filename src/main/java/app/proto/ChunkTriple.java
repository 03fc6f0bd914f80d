package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * All three byte fields are written unconditionally in field order, so none may be null.
 */
public final class ChunkTriple extends ExtendableMessageNano<ChunkTriple> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;
  public byte[] third = WireFormatNano.EMPTY_BYTES;

  public ChunkTriple() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Three empty arrays give six bytes, two per field, plus any stored unknown fields.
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

      // Tags 10, 18 and 26 are fields 1 to 3, length-delimited. A repeated field keeps only its
      // last value.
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
