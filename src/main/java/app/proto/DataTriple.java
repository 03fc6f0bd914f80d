package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Three length-delimited byte fields are always serialized, so none may be null.
 */
public final class DataTriple extends ExtendableMessageNano<DataTriple> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;
  public byte[] third = WireFormatNano.EMPTY_BYTES;

  /**
   * A cachedSize of -1 marks the size as not yet computed.
   */
  public DataTriple() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    // The base class adds the size of retained unknown fields, which super.writeTo emits after the
    // known fields.
    int size = super.computeSerializedSize();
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

      // Later occurrences of a field overwrite earlier ones, and the arrays are not concatenated.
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
