package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Fields 1 to 5 are always written. Notes (field 6) is left out when empty, so readers see ""
 * either way.
 */
public final class StringRecord extends ExtendableMessageNano<StringRecord> {

  public String title = "";
  public String author = "";
  public String summary = "";
  public String url = "";
  public String category = "";
  public String notes = "";

  public StringRecord() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Sizes use the UTF-8 byte length: "abc" takes one tag byte, one length byte and three data
    // bytes, five in all.
    size += CodedOutputByteBufferNano.computeStringSize(1, title);
    size += CodedOutputByteBufferNano.computeStringSize(2, author);
    size += CodedOutputByteBufferNano.computeStringSize(3, summary);
    size += CodedOutputByteBufferNano.computeStringSize(4, url);
    size += CodedOutputByteBufferNano.computeStringSize(5, category);
    if (!notes.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(6, notes);
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // readTag returns 0 at end of input, which ends the loop normally.
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      if (tag == 10) {
        title = input.readString();
      } else if (tag == 18) {
        author = input.readString();
      } else if (tag == 26) {
        summary = input.readString();
      } else if (tag == 34) {
        url = input.readString();
      } else if (tag == 42) {
        category = input.readString();
      } else if (tag == 50) {
        notes = input.readString();
      } else if (storeUnknownField(input, tag)) {
      } else {
        // storeUnknownField returns false on an end-group tag, which stops parsing here.
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeString(1, title);
    output.writeString(2, author);
    output.writeString(3, summary);
    output.writeString(4, url);
    output.writeString(5, category);
    if (!notes.equals("")) {
      output.writeString(6, notes);
    }
    super.writeTo(output);
  }
}
