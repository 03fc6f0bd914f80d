package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Name and title are always written. Nested is written only when non-null, even if it is empty.
 */
public final class NamedContainer extends ExtendableMessageNano<NamedContainer> {

  public String name = "";
  public String title = "";
  public Record nested = null;

  public NamedContainer() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    size += CodedOutputByteBufferNano.computeStringSize(1, name);
    size += CodedOutputByteBufferNano.computeStringSize(2, title);
    if (nested != null) {
      // This adds the tag, a length varint and the nested message's own size. An empty one costs
      // two bytes.
      size += CodedOutputByteBufferNano.computeMessageSize(3, nested);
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

      if (tag == 10) {
        name = input.readString();
      } else if (tag == 18) {
        title = input.readString();
      } else if (tag == 26) {
        // A repeated field 3 merges into the existing instance rather than replacing it.
        if (nested == null) {
          nested = new Record();
        }
        input.readMessage(nested);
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
    output.writeString(2, title);
    if (nested != null) {
      output.writeMessage(3, nested);
    }
    super.writeTo(output);
  }
}
