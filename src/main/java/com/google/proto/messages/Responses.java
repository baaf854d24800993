/*
 * Defines the response messages Snapshot, Metadata and Batch, plus Record and Ticket nested in
 * Batch, as protocol-buffer nano classes. writeTo writes the non-null fields in field-number
 * order, computeSerializedSize counts the same fields, and readFrom rebuilds them by merging into
 * the current object. Repeated fields are arrays that start as a shared zero-length array. When
 * parsing, each array grows by the number of same-tag entries that follow in a row, and earlier
 * elements are kept. Batch carries Tickets and each Ticket embeds a Snapshot, so parsing a Batch
 * descends through readMessage into nested instances.
 */
package com.google.proto.messages;

import com.google.client.proto.messages.common.Bookmarks;
import com.google.messages.proto.Messages;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a namespace for the nested message classes.
 */
public interface Responses {
  public static final class Snapshot extends ExtendableMessageNano<Snapshot> {
    
    /**
     * Boxed types let null stand for a field that was never set, which writeTo then leaves out; a
     * false value is still written.
     */
    public Boolean visible;

    public Messages.Key[] items;

    public byte[] digest;

    public Boolean locked;

    public Snapshot() {
      clear();
    }

    public Snapshot clear() {
      visible = null;
      // Uses a shared zero-length array instead of null, so callers can read items.length without
      // a null check; writeTo also tolerates null.
      items = Messages.Key.emptyArray();
      digest = null;
      locked = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.visible != null) {
        output.writeBool(1, this.visible);
      }
      // Null or empty arrays write nothing, and null elements inside the array are skipped, so a
      // parse can yield fewer elements than this array holds.
      if (this.items != null && this.items.length > 0) {
        for (int i = 0; i < this.items.length; i++) {
          Messages.Key element = this.items[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      if (this.digest != null) {
        output.writeBytes(3, this.digest);
      }
      if (this.locked != null) {
        output.writeBool(4, this.locked);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.visible != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.visible);
      }
      if (this.items != null && this.items.length > 0) {
        for (int i = 0; i < this.items.length; i++) {
          Messages.Key element = this.items[i];
          if (element != null) {
            // This must skip exactly the elements writeTo skips; otherwise the size written before
            // an enclosing message would not match the bytes that follow.
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
          }
        }
      }
      if (this.digest != null) {
        size += CodedOutputByteBufferNano.computeBytesSize(3, this.digest);
      }
      if (this.locked != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(4, this.locked);
      }
      return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      return readFrom(input);
    }

    public Snapshot readFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Tags that match no case are stored and later written back by super.writeTo; a known
            // field number with a different wire type also ends up here.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 8 is field 1 as a varint (1*8+0), and 32 is field 4 as a varint.
          case 8: {
            this.visible = input.readBool();
            break;
          }
          case 18: {
            // Counts how many tag-18 entries follow in a row, starting with this one, then returns
            // the input to where it was, so the array is resized once for the whole run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = this.items == null ? 0 : this.items.length;
            // Appends to the elements already held: with 2 items present and 3 tag-18 entries in a
            // row, the new array has 5 slots, and slots 0 and 1 are copied over.
            Messages.Key[] newArray = new Messages.Key[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.items, 0, newArray, 0, i);
            }
            // Every element except the last is followed by a tag-18 that is already known, so that
            // tag is consumed here and the next readMessage starts at the payload; in the example,
            // slots 2 and 3 are read in this loop.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Messages.Key();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // The last element (slot 4 in the example) is read without consuming the tag after it,
            // because that tag may belong to another field and is read at the top of the loop.
            newArray[i] = new Messages.Key();
            input.readMessage(newArray[i]);
            this.items = newArray;
            break;
          }
          case 26: {
            // Scalar and bytes fields keep the last occurrence on the wire, replacing any earlier
            // value.
            this.digest = input.readBytes();
            break;
          }
          case 32: {
            this.locked = input.readBool();
            break;
          }
        }
      }
    }

  }

  public static final class Metadata extends ExtendableMessageNano<Metadata> {

    public Integer count;

    public byte[] payload;

    public Boolean enabled;

    public Metadata() {
      clear();
    }

    public Metadata clear() {
      count = null;
      payload = null;
      enabled = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.count != null) {
        // writeInt32 encodes a negative count as a ten-byte varint, and computeInt32Size reports
        // the same length.
        output.writeInt32(1, this.count);
      }
      if (this.payload != null) {
        output.writeBytes(2, this.payload);
      }
      if (this.enabled != null) {
        output.writeBool(3, this.enabled);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.count != null) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.count);
      }
      if (this.payload != null) {
        size += CodedOutputByteBufferNano.computeBytesSize(2, this.payload);
      }
      if (this.enabled != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.enabled);
      }
      return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      return readFrom(input);
    }

    public Metadata readFrom(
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
          // Tags 8, 18 and 24 are fields 1, 2 and 3, with wire types varint, length-delimited and
          // varint.
          case 8: {
            this.count = input.readInt32();
            break;
          }
          case 18: {
            this.payload = input.readBytes();
            break;
          }
          case 24: {
            this.enabled = input.readBool();
            break;
          }
        }
      }
    }

  }

  /**
   * Groups keys, records and tickets with a token and a version; each of the three repeated fields
   * parses with the same grow-and-append pattern as Snapshot.items.
   */
  public static final class Batch extends ExtendableMessageNano<Batch> {

        public Messages.Key[] entries;

        public Record[] attachments;

        public byte[] token;

        public Integer version;

        public Ticket[] tickets;

        public Batch() {
      clear();
    }

    public Batch clear() {
      entries = Messages.Key.emptyArray();
      attachments = Record.emptyArray();
      token = null;
      version = null;
      tickets = Ticket.emptyArray();
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Elements of each repeated field are written back to back in field order. On parse, a
      // contiguous run is sized in one step, and a later run of the same tag is appended by a
      // second pass through its case.
      if (this.entries != null && this.entries.length > 0) {
        for (int i = 0; i < this.entries.length; i++) {
          Messages.Key element = this.entries[i];
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      if (this.attachments != null && this.attachments.length > 0) {
        for (int i = 0; i < this.attachments.length; i++) {
          Record element = this.attachments[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      if (this.token != null) {
        output.writeBytes(3, this.token);
      }
      if (this.version != null) {
        output.writeInt32(4, this.version);
      }
      if (this.tickets != null && this.tickets.length > 0) {
        for (int i = 0; i < this.tickets.length; i++) {
          Ticket element = this.tickets[i];
          if (element != null) {
            output.writeMessage(5, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
            protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.entries != null && this.entries.length > 0) {
        for (int i = 0; i < this.entries.length; i++) {
          Messages.Key element = this.entries[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, element);
          }
        }
      }
      if (this.attachments != null && this.attachments.length > 0) {
        for (int i = 0; i < this.attachments.length; i++) {
          Record element = this.attachments[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
          }
        }
      }
      if (this.token != null) {
        size += CodedOutputByteBufferNano.computeBytesSize(3, this.token);
      }
      if (this.version != null) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, this.version);
      }
      if (this.tickets != null && this.tickets.length > 0) {
        for (int i = 0; i < this.tickets.length; i++) {
          Ticket element = this.tickets[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, element);
          }
        }
      }
      return size;
    }

    @Override
            public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      return readFrom(input);
    }

    public Batch readFrom(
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
          case 10: {
            // 10 is field 1 (entries), 18 is field 2 (attachments) and 42 is field 5 (tickets),
            // all length-delimited; each branch grows only its own array.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            int i = this.entries == null ? 0 : this.entries.length;
            Messages.Key[] newArray = new Messages.Key[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.entries, 0, newArray, 0, i);
            }
            // Same pattern as Snapshot.items: every element except the last consumes the repeated
            // tag that follows it.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Messages.Key();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new Messages.Key();
            input.readMessage(newArray[i]);
            this.entries = newArray;
            break;
          }
          case 18: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = this.attachments == null ? 0 : this.attachments.length;
            Record[] newArray = new Record[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.attachments, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Record();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new Record();
            input.readMessage(newArray[i]);
            this.attachments = newArray;
            break;
          }
          case 26: {
            this.token = input.readBytes();
            break;
          }
          case 32: {
            this.version = input.readInt32();
            break;
          }
          case 42: {
            // Each new Ticket is filled by its own readFrom, which in turn parses a nested
            // Snapshot, so one Batch parse reaches three message levels.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
            int i = this.tickets == null ? 0 : this.tickets.length;
            Ticket[] newArray = new Ticket[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.tickets, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Ticket();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new Ticket();
            input.readMessage(newArray[i]);
            this.tickets = newArray;
            break;
          }
        }
      }
    }

        /**
         * Pairs one key with one bookmark; both are nested messages and are parsed into the
         * existing instances when already set.
         */
        public static final class Record extends ExtendableMessageNano<Record> {

      /**
       * Holds one zero-length Record array shared by every caller of emptyArray; volatile makes
       * the lazily set reference visible to other threads.
       */
      private static volatile Record[] cache;

      public static Record[] emptyArray() {
        // Double-checked locking: the unlocked check skips the lock once the array exists, and the
        // second check inside the lock stops two threads from each creating one.
        if (cache == null) {
          synchronized (InternalNano.LAZY_INIT_LOCK) {
            if (cache == null) {
              cache = new Record[0];
            }
          }
        }
        return cache;
      }

      public Messages.Key entry;

      public Bookmarks.Bookmark bookmark;

      public Record() {
        clear();
      }

      public Record clear() {
        entry = null;
        bookmark = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.entry != null) {
          // writeMessage writes the nested message's size before its bytes, so that size comes
          // from the nested computeSerializedSize.
          output.writeMessage(1, this.entry);
        }
        if (this.bookmark != null) {
          output.writeMessage(2, this.bookmark);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.entry != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, this.entry);
        }
        if (this.bookmark != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, this.bookmark);
        }
        return size;
      }

      @Override
      public MessageNano mergeFrom(
              CodedInputByteBufferNano input)
              throws IOException {
        return readFrom(input);
      }

      public Record readFrom(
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
            case 10: {
              if (this.entry == null) {
                this.entry = new Messages.Key();
              }
              input.readMessage(this.entry);
              break;
            }
            case 18: {
              if (this.bookmark == null) {
                this.bookmark = new Bookmarks.Bookmark();
              }
              input.readMessage(this.bookmark);
              break;
            }
          }
        }
      }

    }

    /**
     * Pairs a Snapshot with a 64-bit timestamp; Snapshot is reached through the enclosing
     * interface.
     */
    public static final class Ticket extends ExtendableMessageNano<Ticket> {

      private static volatile Ticket[] cache;

      public static Ticket[] emptyArray() {
        if (cache == null) {
          synchronized (InternalNano.LAZY_INIT_LOCK) {
            if (cache == null) {
              cache = new Ticket[0];
            }
          }
        }
        return cache;
      }

      public Snapshot snapshot;

      public Long timestamp;

      public Ticket() {
        clear();
      }

      public Ticket clear() {
        snapshot = null;
        timestamp = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.snapshot != null) {
          output.writeMessage(1, this.snapshot);
        }
        if (this.timestamp != null) {
          // Written as an int64 varint; on parse, tag 16 is field 2 with wire type 0.
          output.writeInt64(2, this.timestamp);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.snapshot != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, this.snapshot);
        }
        if (this.timestamp != null) {
          size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
        }
        return size;
      }

      @Override
      public MessageNano mergeFrom(
              CodedInputByteBufferNano input)
              throws IOException {
        return readFrom(input);
      }

      public Ticket readFrom(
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
            case 10: {
              // Reusing an existing snapshot means a second tag-10 entry merges into it, so its
              // items array grows further instead of being replaced.
              if (this.snapshot == null) {
                this.snapshot = new Snapshot();
              }
              input.readMessage(this.snapshot);
              break;
            }
            case 16: {
              this.timestamp = input.readInt64();
              break;
            }
          }
        }
      }

    }

  }

}
