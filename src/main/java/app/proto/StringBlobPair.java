package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Name and payload are written even when empty, so neither may be null.
 */
public final class StringBlobPair extends ExtendableMessageNano<StringBlobPair> {

  public String name = "";
  public byte[] payload = WireFormatNano.EMPTY_BYTES;

  public StringBlobPair() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Name counts UTF-8 bytes, not chars: "é" is two bytes, so four with tag and length.
    size += CodedOutputByteBufferNano.computeStringSize(1, name);
    size += CodedOutputByteBufferNano.computeBytesSize(2, payload);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // Tag 10 reads field 1 as a string and 18 reads field 2 as raw bytes.
      if (tag == 10) {
        name = input.readString();
      } else if (tag == 18) {
        payload = input.readBytes();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeString(1, name);
    output.writeBytes(2, payload);
    super.writeTo(output);
  }
}
