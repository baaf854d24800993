/*
 * Defines two protocol-buffer nano messages, Attachment and Event, that turn their public fields
 * into wire bytes and back. A null field means the field is absent, and both writeTo and
 * computeSerializedSize skip it. The two methods must handle the same fields with the same
 * numbers, so the length the runtime writes before a nested message matches the bytes that follow.
 * readFrom loops over tags until the input ends, filling known fields and handing other tags to
 * the base class so super.writeTo writes them back. clear() runs from each constructor and also
 * resets the cached size.
 */
package com.google.proto.messages;

import com.google.messages.proto.Messages;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Serves only as a namespace for the nested message classes and declares no methods of its own.
 */
public interface Requests {


  public static final class Attachment extends ExtendableMessageNano<Attachment> {

    public String name;

    public byte[] data;

    public Attachment() {
      clear();
    }

    public Attachment clear() {
      name = null;
      data = null;
      unknownFieldData = null;
      // -1 marks the serialized size as not yet computed, so the next size request calls
      // computeSerializedSize again.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.name != null) {
        output.writeString(1, this.name);
      }
      if (this.data != null) {
        output.writeBytes(2, this.data);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.name != null) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
      }
      if (this.data != null) {
        size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
      }
      return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      // Parsing merges into this instance rather than replacing it, so fields already set keep
      // their values unless the input carries them again.
      return readFrom(input);
    }

    public Attachment readFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // A tag of 0 means the input, or the current nested-message limit, has no more bytes,
          // which ends this message.
          case 0:
            return this;
          default: {
            // Unrecognized tags are stored in unknownFieldData; a false result ends parsing with
            // what has been read so far.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Each tag is the field number times 8 plus the wire type: 10 is field 1 with type 2
          // (length-delimited), and 18 is field 2 with type 2.
          case 10: {
            this.name = input.readString();
            break;
          }
          case 18: {
            this.data = input.readBytes();
            break;
          }
        }
      }
    }

  }

  public static final class Event extends ExtendableMessageNano<Event> {

    public String title;

    public String author;

    public String summary;

    public Messages.Version details;

    public String link;

    public Event() {
      clear();
    }

    public Event clear() {
      title = null;
      author = null;
      summary = null;
      details = null;
      link = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.title != null) {
        output.writeString(2, this.title);
      }
      if (this.author != null) {
        output.writeString(3, this.author);
      }
      if (this.summary != null) {
        output.writeString(4, this.summary);
      }
      if (this.details != null) {
        output.writeMessage(5, this.details);
      }
      if (this.link != null) {
        output.writeString(6, this.link);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.title != null) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
      }
      if (this.author != null) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.author);
      }
      if (this.summary != null) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.summary);
      }
      if (this.details != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, this.details);
      }
      if (this.link != null) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.link);
      }
      return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      return readFrom(input);
    }

    public Event readFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Fields here run from 2 to 6, so 18 is field 2 and 50 is field 6, all length-delimited;
          // an entry for field 1 falls to the default branch.
          case 18: {
            this.title = input.readString();
            break;
          }
          case 26: {
            this.author = input.readString();
            break;
          }
          case 34: {
            this.summary = input.readString();
            break;
          }
          case 42: {
            // An existing details object is reused, so a second occurrence on the wire merges into
            // it instead of replacing it.
            if (this.details == null) {
              this.details = new Messages.Version();
            }
            input.readMessage(this.details);
            break;
          }
          case 50: {
            this.link = input.readString();
            break;
          }
        }
      }
    }

  }

}
