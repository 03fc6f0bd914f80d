package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Both byte fields are written unconditionally, so neither may be null.
 */
public final class ChunkPair extends ExtendableMessageNano<ChunkPair> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;

  public ChunkPair() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // An empty array still costs two bytes, a tag plus a zero length. Three data bytes make five.
    size += CodedOutputByteBufferNano.computeBytesSize(1, first);
    size += CodedOutputByteBufferNano.computeBytesSize(2, second);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // 10 is field 1 and 18 is field 2, both length-delimited. A repeated field overwrites the
      // earlier value.
      if (tag == 10) {
        first = input.readBytes();
      } else if (tag == 18) {
        second = input.readBytes();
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
    super.writeTo(output);
  }
}
