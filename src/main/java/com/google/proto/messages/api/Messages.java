/*
 * Defines protobuf nano message types that parse themselves from, and write themselves to, the
 * protobuf wire format. Several are nested as sub-messages of Batch, Update, Event and Response2.
 * Every type follows one cycle: the constructor calls clear to null each field and mark the size
 * cache stale; merge reads tags until readTag returns 0 and routes each known tag to a field;
 * writeTo emits non-null fields in ascending field number; computeSerializedSize adds up the same
 * fields so the base class can cache the count. Unrecognized tags are stored and written back
 * after the known fields.
 */
package com.google.proto.messages.api;

import com.google.proto.messages.api.common.types.Header;
import com.google.messages.proto.Key;
import com.google.messages.proto.Record;
import com.google.messages.proto.Request2;
import com.google.proto.messages.api.data.Payload;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a container: every class declared inside an interface is implicitly public and
 * static, so each message is referred to as Messages.Envelope, Messages.Batch and so on and needs
 * no enclosing instance.
 */
public interface Messages {

    /**
     * Two optional fields: batch is field 1, a nested Batch, and data is field 2, raw bytes. Null
     * is the only absence marker here, so a field left null is neither written nor counted in the
     * size, while any non-null value, even an empty one, is.
     */
    public final class Envelope extends com.google.protobuf.nano.ExtendableMessageNano<Envelope> {
        /**
         * Called by the protobuf nano runtime when parsing; it forwards to merge, so parsing
         * through either entry point keeps fields already set and applies the same tag rules.
         */
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        /**
         * Starts from clear, so every field is null and the size cache is stale before any parse
         * or assignment happens.
         */
        public Envelope() {
            clear();
        }

        /**
         * Resets the instance so it can be reused and returns it so calls can be chained; it must
         * leave every field in the same state as a freshly built object, or reuse would leak old
         * values into the next parse.
         */
        public Envelope clear() {
            batch = null;
            data = null;
            unknownFieldData = null;
            // A cachedSize of -1 marks the cached serialized size as not yet computed, so the base
            // class recomputes it instead of reusing a value from before the reset.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes known fields in ascending field number and then hands off to the base class,
         * which writes extensions and any unknown fields kept by merge; keeping the super call
         * last puts known fields first in the output.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The null check is the presence test: an empty but non-null Batch still writes tag 10
            // followed by a zero length byte, 2 bytes in all.
            if (batch != null) {
                output.writeMessage(1, batch);
            }
            // A zero-length non-null array is still written, as tag 18 and length 0, so an empty
            // value and an absent one stay distinct on the wire.
            if (data != null) {
                output.writeBytes(2, data);
            }
            // Must stay after the known fields, so fields this class does not recognize are
            // emitted after the recognized ones.
            super.writeTo(output);
        }

        /**
         * Must mirror writeTo field for field, because the base class caches this value and a
         * parent message uses it as the length prefix when writing this one as a nested field; a
         * field counted in one method but not the other would make the prefix disagree with the
         * bytes written.
         */
        @Override
        protected int computeSerializedSize() {
            // Starts from the base total, which covers extensions and unknown fields held from an
            // earlier merge.
            int size = super.computeSerializedSize();
            if (batch != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, batch);
            }
            if (data != null) {
                // For example, a 3-byte data array costs 1 tag byte, 1 length byte and 3 payload
                // bytes, 5 in total; an empty array costs 2.
                size += CodedOutputByteBufferNano.computeBytesSize(2, data);
            }
            // The total is not stored here; caching the result in cachedSize is left to the base
            // class.
            return size;
        }

        /**
         * Reads tag after tag until readTag returns 0, which happens at end of input or at the end
         * of the length limit set when this message is read as a nested field. Fields already set
         * survive unless the input carries them again.
         */
        public Envelope merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            // A tag is the field number shifted left three bits combined with the wire type, so
            // each case label fixes both the field and how its bytes are laid out.
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // Tag 10 is (1 << 3) | 2: field 1 with wire type 2, length-delimited.
                    case 10: {
                        // Reusing an existing Batch makes a second occurrence of field 1 merge
                        // into the same object instead of replacing it, which is the protobuf rule
                        // for embedded messages.
                        if (batch == null) {
                            batch = new Batch();
                        }
                        // readMessage reads the length prefix and limits the nested merge to that
                        // many bytes, so the nested loop ends at 0 there rather than consuming the
                        // rest of the envelope.
                        input.readMessage(batch);
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2, field 2, length-delimited.
                    case 18: {
                        // A later occurrence of field 2 replaces the earlier bytes; bytes are not
                        // concatenated.
                        data = input.readBytes();
                        break;
                    }
                    // Tags with no case are passed to the base class, which stores them so writeTo
                    // can emit them again.
                    default: {
                        // A false result stops parsing at once and returns what has been read so
                        // far, without reading any further tags.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Nested message in field 1; null when absent, created on first sight of tag 10.
         */
        public Batch batch;

        /**
         * Opaque bytes in field 2; null is absent, while an empty array is present and written.
         */
        public byte[] data;
    }

    /**
     * Three optional sub-messages, header, payload and summary, as fields 1 to 3, plus a repeated
     * list of Item as field 4. Unlike the singular fields, items is not null after clear but holds
     * the shared empty array, and merge appends to it rather than replacing it.
     */
    public final class Batch extends com.google.protobuf.nano.ExtendableMessageNano<Batch> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Batch() {
            clear();
        }

        /**
         * Resets all three singular fields to null and the list to the shared empty array, so a
         * cleared Batch writes no fields.
         */
        public Batch clear() {
            header = null;
            payload = null;
            summary = null;
            // The shared zero-length array from Item.emptyArray stands for an empty list, so merge
            // starts appending at index 0 and writeTo writes nothing, with no fresh allocation per
            // instance.
            items = Item.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes the singular fields first, then one tag-34 entry per list element in array order.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (header != null) {
                output.writeMessage(1, header);
            }
            if (payload != null) {
                output.writeMessage(2, payload);
            }
            if (summary != null) {
                output.writeMessage(3, summary);
            }
            // The null and length checks let a caller set items to null without a
            // NullPointerException.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    // Null slots in the array are skipped instead of written, so the number of
                    // entries on the wire can be lower than items.length.
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            // Unknown and extension fields follow the repeated list.
            super.writeTo(output);
        }

        /**
         * Adds one computeMessageSize per non-null item, using the same skip rule as writeTo so
         * the two never disagree on length.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, header);
            }
            if (payload != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, payload);
            }
            if (summary != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, summary);
            }
            // An empty array adds nothing, matching writeTo, which writes nothing for it.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            return size;
        }

        /**
         * Singular message fields merge into existing instances; the repeated items field is
         * appended to, never cleared, so parsing two buffers into one Batch concatenates their
         * lists.
         */
        public Batch merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // Tags 10, 18 and 26 are fields 1, 2 and 3, all length-delimited, and each
                    // reuses an existing sub-message when one is already set.
                    case 10: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    case 18: {
                        if (payload == null) {
                            payload = new Payload();
                        }
                        input.readMessage(payload);
                        break;
                    }
                    case 26: {
                        if (summary == null) {
                            summary = new Summary();
                        }
                        input.readMessage(summary);
                        break;
                    }
                    // Tag 34 is (4 << 3) | 2, field 4. A whole run of consecutive tag-34 entries
                    // is read in one pass into a single new array, so the array is reallocated
                    // once per run rather than once per item.
                    case 34: {
                        // Counts the run of consecutive tag-34 entries starting with the current
                        // one, and leaves the input positioned at the current entry so the loop
                        // below can parse them.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // Existing items are kept and new ones appended: with 2 items already
                        // present and a run of 3, i is 2, the new array has 5 slots, slots 0 and 1
                        // are copied and slots 2 to 4 are parsed.
                        int i = items == null ? 0 : items.length;
                        // arrayLength is at least 1, since the current entry counts, so the
                        // last-element read below always has a slot to fill.
                        Item[] newArray = new Item[i + arrayLength];
                        // Copying is skipped when the list was empty or null, since there is
                        // nothing to keep.
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by readTag, which consumes the
                        // tag of the next entry in the run; in the example above slots 2 and 3
                        // pass through this loop and slot 4 is read after it.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Item();
                            input.readMessage(newArray[i]);
                            // The tag read here is not checked, because the counting step has
                            // already established that the next entry carries tag 34.
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new Item();
                        // The tag after the final element is left unread, so the while loop's
                        // readTag picks it up and dispatches it; reading it here would drop
                        // whatever field comes next.
                        input.readMessage(newArray[i]);
                        // items is replaced only after the whole run is parsed, so an IOException
                        // part-way through leaves the previous list in place.
                        items = newArray;
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Field 1, created on first sight of tag 10 and merged into thereafter.
         */
        public Header header;

        /**
         * Field 2, created on first sight of tag 18 and merged into thereafter.
         */
        public Payload payload;

        /**
         * Field 3, created on first sight of tag 26 and merged into thereafter.
         */
        public Summary summary;

        /**
         * Repeated field 4; merge never puts nulls in it, but writeTo and computeSerializedSize
         * tolerate null slots set by callers.
         */
        public Item[] items;

        /**
         * Sub-message of Batch with four optional fields: int32 type as field 1, bytes data as
         * field 2, int64 id as field 3 and a nested Request2 as field 4. Boxed types let null mean
         * absent, so a zero value is still written and still counted.
         */
        public static final class Summary extends com.google.protobuf.nano.ExtendableMessageNano<Summary> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            /**
             * Runs clear so all four fields start as null.
             */
            public Summary() {
                clear();
            }

            /**
             * Returns every field to null, so a cleared Summary serializes to nothing unless
             * unknown fields are added again by merge.
             */
            public Summary clear() {
                type = null;
                data = null;
                id = null;
                request = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes fields 1 to 4 in order, skipping each one that is null.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // type 0 is written as tag 8 plus a one-byte varint 0, 2 bytes in all; a negative
                // int32 is sign-extended to a ten-byte varint, 11 bytes with its tag.
                if (type != null) {
                    output.writeInt32(1, type.intValue());
                }
                if (data != null) {
                    output.writeBytes(2, data);
                }
                // id is written as a plain varint, not zigzag-encoded, so 300 takes 2 varint bytes
                // while -1 takes the full 10.
                if (id != null) {
                    output.writeInt64(3, id.longValue());
                }
                // The Request2 is written with its own length prefix, which comes from that
                // message's own size computation.
                if (request != null) {
                    output.writeMessage(4, request);
                }
                super.writeTo(output);
            }

            /**
             * Adds the same four fields as writeTo, with the same null checks, on top of the base
             * total.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // computeInt32Size counts negative values as ten varint bytes, matching what
                // writeInt32 emits for them.
                if (type != null) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, type.intValue());
                }
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(2, data);
                }
                if (id != null) {
                    size += CodedOutputByteBufferNano.computeInt64Size(3, id.longValue());
                }
                if (request != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, request);
                }
                return size;
            }

            /**
             * Tags 8 and 24 are varint fields 1 and 3, (1 << 3) | 0 and (3 << 3) | 0; tags 18 and
             * 34 are length-delimited fields 2 and 4.
             */
            public Summary merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        // When a scalar field appears more than once, each read overwrites the
                        // last, so the final occurrence wins.
                        case 8: {
                            type = input.readInt32();
                            break;
                        }
                        case 18: {
                            data = input.readBytes();
                            break;
                        }
                        // id is read as a signed 64-bit varint, the same encoding writeInt64
                        // produces.
                        case 24: {
                            id = input.readInt64();
                            break;
                        }
                        // Tag 34 here is field 4 of Summary, a single message, not the repeated
                        // list that tag 34 means inside Batch; tags are only meaningful per
                        // message.
                        case 34: {
                            // Allocated only on first sight, so a second field-4 entry merges into
                            // the same Request2.
                            if (request == null) {
                                request = new Request2();
                            }
                            input.readMessage(request);
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null means absent, 0 is a present value.
             */
            public Integer type;

            /**
             * Field 2; a later occurrence replaces the array.
             */
            public byte[] data;

            /**
             * Field 3; null means absent, 0 is a present value.
             */
            public Long id;

            /**
             * Field 4; created lazily by merge.
             */
            public Request2 request;
        }

    }

    /**
     * Pairs an optional Header, field 1, with raw bytes, field 2; the write, size and merge logic
     * has the same shape as Envelope's, with Header in place of Batch.
     */
    public final class Chunk extends com.google.protobuf.nano.ExtendableMessageNano<Chunk> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Chunk() {
            clear();
        }

        /**
         * Resets both fields and the unknown-field store, so a reused Chunk carries nothing from
         * its previous contents.
         */
        public Chunk clear() {
            header = null;
            data = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Header first, then data, then any stored unknown fields.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (header != null) {
                output.writeMessage(1, header);
            }
            if (data != null) {
                output.writeBytes(2, data);
            }
            super.writeTo(output);
        }

        /**
         * A Chunk with a header whose own size is 4 and 10 bytes of data totals 1 + 1 + 4 for the
         * header plus 1 + 1 + 10 for the data, 18 bytes.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, header);
            }
            if (data != null) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, data);
            }
            return size;
        }

        /**
         * Tag 10 merges into the existing header, while tag 18 replaces data outright.
         */
        public Chunk merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // Creating the Header only when it is null keeps values from an earlier header
                    // entry that the next one does not override.
                    case 10: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    // Bytes are read whole; the array is not appended to on repeat.
                    case 18: {
                        data = input.readBytes();
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Field 1, created on first sight of tag 10.
         */
        public Header header;

        /**
         * Field 2; null is absent, an empty array is present.
         */
        public byte[] data;
    }

    /**
     * Element type of Batch.items: an optional string name as field 1 and an optional int64 value
     * as field 2. It also owns the shared empty array used to represent an empty list.
     */
    public final class Item extends com.google.protobuf.nano.ExtendableMessageNano<Item> {
        /**
         * Zero-length array handed to every caller of emptyArray; volatile so a thread that sees
         * it non-null also sees the fully built array.
         */
        private static volatile Item[] cachedEmptyArray;

        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        /**
         * Lazily creates the shared array with double-checked locking and returns the same
         * instance on every call.
         */
        public static Item[] emptyArray() {
            // The unlocked check skips the lock on every call once the array exists.
            if (cachedEmptyArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    // The second check inside the lock stops two threads that both saw null from
                    // each building and publishing an array; the lock is the static LAZY_INIT_LOCK
                    // from InternalNano rather than one owned by Item.
                    if (cachedEmptyArray == null) {
                        cachedEmptyArray = new Item[0];
                    }
                }
            }
            // Callers can share it freely because a zero-length array has no slots that could be
            // changed.
            return cachedEmptyArray;
        }

        /**
         * Runs clear so name and value start as null.
         */
        public Item() {
            clear();
        }

        /**
         * Returns both fields and the unknown-field store to empty and marks the size stale.
         */
        public Item clear() {
            name = null;
            value = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes name and then value, each only when non-null, then any stored unknown fields.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeString encodes the text as UTF-8 with a length prefix, so an empty string is
            // still written, as tag 10 and length 0.
            if (name != null) {
                output.writeString(1, name);
            }
            // value is a plain varint, not zigzag-encoded, so negative numbers take ten bytes.
            if (value != null) {
                output.writeInt64(2, value.longValue());
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo so a Batch writing this item as a nested message gets the right length
         * prefix.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counts UTF-8 bytes, not chars: a two-character ASCII name costs 1 tag byte, 1 length
            // byte and 2 bytes of text, 4 in total, while a character outside ASCII takes two or
            // more bytes.
            if (name != null) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (value != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, value.longValue());
            }
            return size;
        }

        /**
         * Tag 10 is length-delimited field 1 and tag 16 is (2 << 3) | 0, varint field 2; any other
         * tag is stored as unknown.
         */
        public Item merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // A repeated name replaces the earlier one.
                    case 10: {
                        name = input.readString();
                        break;
                    }
                    // Tag 16 here is a varint; if field 2 arrived with another wire type the tag
                    // would differ and fall to the default branch.
                    case 16: {
                        value = input.readInt64();
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Field 1; null means absent, an empty string is present.
         */
        public String name;

        /**
         * Field 2; boxed so 0 can be told apart from absent.
         */
        public Long value;
    }

    /**
     * An optional Header as field 1, a string name as field 2 and an int64 value as field 3. The
     * name and value pair matches Item's but sits one field number higher, so its tags are 18 and
     * 24 instead of 10 and 16.
     */
    public final class Attribute extends com.google.protobuf.nano.ExtendableMessageNano<Attribute> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Attribute() {
            clear();
        }

        /**
         * Resets header, name and value to null along with the unknown fields, leaving nothing to
         * write.
         */
        public Attribute clear() {
            header = null;
            name = null;
            value = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes header, name and value in field order, then the stored unknown fields.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (header != null) {
                output.writeMessage(1, header);
            }
            if (name != null) {
                output.writeString(2, name);
            }
            if (value != null) {
                output.writeInt64(3, value.longValue());
            }
            super.writeTo(output);
        }

        /**
         * Size is the base total plus one term per non-null field, in the same order as writeTo.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, header);
            }
            if (name != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            if (value != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, value.longValue());
            }
            return size;
        }

        /**
         * Tag 10 merges into the header; tags 18 and 24 replace name and value with the newest
         * occurrence.
         */
        public Attribute merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 10: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2, the length-delimited string.
                    case 18: {
                        name = input.readString();
                        break;
                    }
                    // Tag 24 is (3 << 3) | 0, the varint value.
                    case 24: {
                        value = input.readInt64();
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Field 1, created on first sight of tag 10.
         */
        public Header header;

        /**
         * Field 2; null means absent.
         */
        public String name;

        /**
         * Field 3; null means absent.
         */
        public Long value;
    }

    /**
     * An int64 id as field 1, a Header as field 2, and four sub-messages, Marker, Ping, Raw and
     * Bundle2, as fields 3 to 6. Nothing here limits how many of the four are set at once: each is
     * written whenever it is non-null.
     */
    public final class Update extends com.google.protobuf.nano.ExtendableMessageNano<Update> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Update() {
            clear();
        }

        /**
         * Nulls all six fields, so an Update that is cleared and not assigned again writes only
         * stored unknown fields, if any.
         */
        public Update clear() {
            id = null;
            header = null;
            marker = null;
            ping = null;
            raw = null;
            bundle = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Fields go out by number, 1 to 6. An empty Marker or Ping still writes its tag and a zero
         * length byte, 2 bytes, and that is how its presence reaches the reader.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (id != null) {
                output.writeInt64(1, id.longValue());
            }
            if (header != null) {
                output.writeMessage(2, header);
            }
            // The null check alone decides presence for the field-less Marker; its content adds
            // nothing when it has no unknown fields.
            if (marker != null) {
                output.writeMessage(3, marker);
            }
            if (ping != null) {
                output.writeMessage(4, ping);
            }
            if (raw != null) {
                output.writeMessage(5, raw);
            }
            if (bundle != null) {
                output.writeMessage(6, bundle);
            }
            super.writeTo(output);
        }

        /**
         * An empty Marker and an empty Ping add 2 bytes each here, since computeMessageSize counts
         * the tag, the length byte and a zero-byte body.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (id != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, id.longValue());
            }
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, header);
            }
            if (marker != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, marker);
            }
            if (ping != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, ping);
            }
            if (raw != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, raw);
            }
            if (bundle != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, bundle);
            }
            return size;
        }

        /**
         * Tag 8 is the varint id; tags 18 to 50 step by 8 for fields 2 to 6, all length-delimited.
         */
        public Update merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // id is overwritten by each later occurrence.
                    case 8: {
                        id = input.readInt64();
                        break;
                    }
                    case 18: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    case 26: {
                        if (marker == null) {
                            marker = new Marker();
                        }
                        input.readMessage(marker);
                        break;
                    }
                    case 34: {
                        if (ping == null) {
                            ping = new Ping();
                        }
                        input.readMessage(ping);
                        break;
                    }
                    case 42: {
                        if (raw == null) {
                            raw = new Raw();
                        }
                        input.readMessage(raw);
                        break;
                    }
                    // Tag 50 is (6 << 3) | 2; a second bundle entry merges into the first, which
                    // for Bundle2 appends to both key lists.
                    case 50: {
                        if (bundle == null) {
                            bundle = new Bundle2();
                        }
                        input.readMessage(bundle);
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Field 1; boxed so 0 can be told apart from absent.
         */
        public Long id;

        public Header header;

        public Marker marker;

        public Ping ping;

        public Raw raw;

        /**
         * Field 6; created lazily by merge.
         */
        public Bundle2 bundle;

        /**
         * Has no declared fields and overrides neither writeTo nor computeSerializedSize, so the
         * base class writes only unknown fields kept by merge. Inside Update, its presence is
         * carried by the parent's tag alone.
         */
        public static final class Ping extends com.google.protobuf.nano.ExtendableMessageNano<Ping> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Ping() {
                clear();
            }

            /**
             * Only the unknown-field store and the size cache need resetting, since there are no
             * declared fields.
             */
            public Ping clear() {
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Every tag is sent to storeUnknownField, so content from a newer sender is kept and
             * written back unchanged.
             */
            public Ping merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                // The switch holds only a default branch; a new field added here needs a case
                // above it, plus matching writeTo and size overrides.
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }
        }

        /**
         * Wraps a single bytes field, field 1 with tag 10, as Update's field 5.
         */
        public static final class Raw extends com.google.protobuf.nano.ExtendableMessageNano<Raw> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Raw() {
                clear();
            }

            /**
             * Resets data to null so a reused Raw is absent-valued until data is assigned again.
             */
            public Raw clear() {
                data = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes data when non-null, an empty array included, then stored unknown fields.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (data != null) {
                    output.writeBytes(1, data);
                }
                super.writeTo(output);
            }

            /**
             * 5 bytes of data add 7: 1 tag byte, 1 length byte and the payload.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(1, data);
                }
                return size;
            }

            /**
             * Tag 10 replaces data; there is no appending across occurrences.
             */
            public Raw merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 10: {
                            data = input.readBytes();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null is absent, empty is present.
             */
            public byte[] data;
        }

        /**
         * The same empty shape as Ping; the two differ only in which Update field holds them,
         * field 3 for Marker and field 4 for Ping.
         */
        public static final class Marker extends com.google.protobuf.nano.ExtendableMessageNano<Marker> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Marker() {
                clear();
            }

            /**
             * Only the unknown-field store and the size cache need resetting.
             */
            public Marker clear() {
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Stores every tag as unknown, so any content survives a parse and write round trip.
             */
            public Marker merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }
        }

        /**
         * Two repeated Key lists, primaryKeys as field 1 and secondaryKeys as field 2. They are
         * parsed and written independently, so entries interleaved on input, such as primary,
         * secondary, primary, come out grouped, with both primary keys before the secondary one.
         */
        public static final class Bundle2 extends com.google.protobuf.nano.ExtendableMessageNano<Bundle2> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Bundle2() {
                clear();
            }

            /**
             * Rebuilds both lists instead of nulling them, so merge and writeTo always have arrays
             * to work with after a reset.
             */
            public Bundle2 clear() {
                // Both lists are reset from Key.emptyArray() rather than to null; merge appends
                // new keys after whatever array is there.
                primaryKeys = Key.emptyArray();
                secondaryKeys = Key.emptyArray();
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes every primary key before any secondary key, each as its own tag entry in
             * array order.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // A null list or a null slot is skipped, so the number of keys written can be
                // lower than the array lengths.
                if (primaryKeys != null && primaryKeys.length > 0) {
                    for (int i = 0; i < primaryKeys.length; i++) {
                        Key element = primaryKeys[i];
                        if (element != null) {
                            output.writeMessage(1, element);
                        }
                    }
                }
                // Secondary keys come after all primary keys whatever order they were read in.
                if (secondaryKeys != null && secondaryKeys.length > 0) {
                    for (int i = 0; i < secondaryKeys.length; i++) {
                        Key element = secondaryKeys[i];
                        if (element != null) {
                            output.writeMessage(2, element);
                        }
                    }
                }
                super.writeTo(output);
            }

            /**
             * Loops over both lists with the same skip rules as writeTo, so the length a parent
             * writes before this message matches the bytes that follow.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (primaryKeys != null && primaryKeys.length > 0) {
                    for (int i = 0; i < primaryKeys.length; i++) {
                        Key element = primaryKeys[i];
                        if (element != null) {
                            size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                        }
                    }
                }
                if (secondaryKeys != null && secondaryKeys.length > 0) {
                    for (int i = 0; i < secondaryKeys.length; i++) {
                        Key element = secondaryKeys[i];
                        if (element != null) {
                            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                        }
                    }
                }
                return size;
            }

            /**
             * Each case reads a run of consecutive same-tag entries into one new array, the same
             * procedure as Batch.merge. With 1 primary key present and 2 tag-10 entries in a row,
             * the new array has 3 slots: slot 0 is copied, slot 1 is read and the next tag
             * consumed, slot 2 is read and the following tag left for the loop.
             */
            public Bundle2 merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        // Tag 10 is (1 << 3) | 2, a length-delimited Key in the primary list.
                        case 10: {
                            // Counted with tag 10, so a tag-18 entry ends the run; tag-10 entries
                            // after it start a new run and are appended in a later pass.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = primaryKeys == null ? 0 : primaryKeys.length;
                            Key[] newArray = new Key[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(primaryKeys, 0, newArray, 0, i);
                            }
                            // Every element but the last is followed by readTag to step past the
                            // next tag-10 entry's tag.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new Key();
                                input.readMessage(newArray[i]);
                                // The tag read here is already known to be 10 from the counting
                                // step.
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new Key();
                            // Leaving the last element's following tag unread lets the while loop
                            // dispatch it.
                            input.readMessage(newArray[i]);
                            // The list is replaced only after the run parses fully, so a failure
                            // part-way leaves the old list intact.
                            primaryKeys = newArray;
                            break;
                        }
                        // Tag 18 is (2 << 3) | 2, a Key in the secondary list.
                        case 18: {
                            // Same procedure for field 2; the counting tag must equal the case
                            // label, or the run length would be wrong and the loop would read an
                            // entry of another field as a Key.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                            int i = secondaryKeys == null ? 0 : secondaryKeys.length;
                            Key[] newArray = new Key[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(secondaryKeys, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new Key();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new Key();
                            // As above, the final entry's following tag is left for the outer
                            // loop.
                            input.readMessage(newArray[i]);
                            secondaryKeys = newArray;
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Repeated field 1; appended to by merge, never shrunk by it.
             */
            public Key[] primaryKeys;

            /**
             * Repeated field 2; appended to by merge, never shrunk by it.
             */
            public Key[] secondaryKeys;
        }

    }

    /**
     * An optional Header, Blob, Toggle and Metadata as fields 1, 2, 3 and 5, plus a boolean
     * enabled as field 4, the only varint field in this message, with tag 32.
     */
    public final class Event extends com.google.protobuf.nano.ExtendableMessageNano<Event> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Event() {
            clear();
        }

        /**
         * Nulls all five fields and the unknown-field store and marks the size stale.
         */
        public Event clear() {
            header = null;
            blob = null;
            toggle = null;
            enabled = null;
            metadata = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * The scalar enabled sits between two message fields in the output because fields go out
         * strictly by number.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (header != null) {
                output.writeMessage(1, header);
            }
            if (blob != null) {
                output.writeMessage(2, blob);
            }
            if (toggle != null) {
                output.writeMessage(3, toggle);
            }
            // false is still written when non-null, as tag 32 and a single 0 byte, 2 bytes in all;
            // only null leaves the field out.
            if (enabled != null) {
                output.writeBool(4, enabled.booleanValue());
            }
            if (metadata != null) {
                output.writeMessage(5, metadata);
            }
            super.writeTo(output);
        }

        /**
         * computeBoolSize always counts one value byte, so a present boolean adds 2 bytes whatever
         * its value.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, header);
            }
            if (blob != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, blob);
            }
            if (toggle != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, toggle);
            }
            if (enabled != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, enabled.booleanValue());
            }
            if (metadata != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, metadata);
            }
            return size;
        }

        /**
         * Message fields merge into existing instances; enabled takes the last value read.
         */
        public Event merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 10: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    case 18: {
                        if (blob == null) {
                            blob = new Blob();
                        }
                        input.readMessage(blob);
                        break;
                    }
                    // Tag 26 is (3 << 3) | 2; a repeated Toggle entry merges into the same Toggle,
                    // so its enabled ends up with the later value.
                    case 26: {
                        if (toggle == null) {
                            toggle = new Toggle();
                        }
                        input.readMessage(toggle);
                        break;
                    }
                    // Tag 32 is (4 << 3) | 0, varint field 4.
                    case 32: {
                        enabled = input.readBool();
                        break;
                    }
                    case 42: {
                        if (metadata == null) {
                            metadata = new Metadata();
                        }
                        input.readMessage(metadata);
                        break;
                    }
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Sub-message of Event: int32 type as field 1, bytes data as field 2, a Request2 as field
         * 3 and a boolean as field 4. Its first two fields are numbered as in Batch.Summary, but
         * request moves from field 4 to field 3, so the same Request2 uses tag 26 here and tag 34
         * there.
         */
        public static final class Metadata extends com.google.protobuf.nano.ExtendableMessageNano<Metadata> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Metadata() {
                clear();
            }

            /**
             * Resets all four fields, each boxed or reference-typed, so null uniformly means
             * absent.
             */
            public Metadata clear() {
                type = null;
                data = null;
                request = null;
                enabled = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes type, data, request and enabled in field order, each only when non-null.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (type != null) {
                    output.writeInt32(1, type.intValue());
                }
                if (data != null) {
                    output.writeBytes(2, data);
                }
                if (request != null) {
                    output.writeMessage(3, request);
                }
                if (enabled != null) {
                    output.writeBool(4, enabled.booleanValue());
                }
                super.writeTo(output);
            }

            /**
             * A type of 1 and enabled true add 2 bytes each: one tag byte and one value byte.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (type != null) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, type.intValue());
                }
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(2, data);
                }
                if (request != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, request);
                }
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(4, enabled.booleanValue());
                }
                return size;
            }

            /**
             * Tags 8 and 32 are varint fields 1 and 4; tags 18 and 26 are length-delimited fields
             * 2 and 3.
             */
            public Metadata merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 8: {
                            type = input.readInt32();
                            break;
                        }
                        case 18: {
                            data = input.readBytes();
                            break;
                        }
                        // Allocated on first sight so a later field-3 entry merges into the same
                        // Request2.
                        case 26: {
                            if (request == null) {
                                request = new Request2();
                            }
                            input.readMessage(request);
                            break;
                        }
                        // A later enabled entry overwrites the earlier one.
                        case 32: {
                            enabled = input.readBool();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null means absent.
             */
            public Integer type;

            public byte[] data;

            public Request2 request;

            /**
             * Field 4; null means absent, false is present.
             */
            public Boolean enabled;
        }

        /**
         * Wraps one optional boolean, field 1 with tag 8, so that inside Event the value can be
         * absent, present but unset, present false or present true.
         */
        public static final class Toggle extends com.google.protobuf.nano.ExtendableMessageNano<Toggle> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Toggle() {
                clear();
            }

            /**
             * Resets enabled to null, which leaves a Toggle that still writes its parent tag but
             * carries no value.
             */
            public Toggle clear() {
                enabled = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes enabled only when non-null, then stored unknown fields.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (enabled != null) {
                    output.writeBool(1, enabled.booleanValue());
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(1, enabled.booleanValue());
                }
                return size;
            }

            /**
             * Tag 8 is (1 << 3) | 0; any other tag is stored as unknown.
             */
            public Toggle merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        // A later occurrence overwrites the earlier value.
                        case 8: {
                            enabled = input.readBool();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; the only declared field of this message.
             */
            public Boolean enabled;
        }

        /**
         * Wraps one optional bytes field, field 1 with tag 10, laid out exactly like Update.Raw.
         */
        public static final class Blob extends com.google.protobuf.nano.ExtendableMessageNano<Blob> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Blob() {
                clear();
            }

            public Blob clear() {
                data = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Empty arrays are written, giving 2 bytes for the field; only null omits it.
                if (data != null) {
                    output.writeBytes(1, data);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(1, data);
                }
                return size;
            }

            /**
             * Tag 10 replaces data with each occurrence.
             */
            public Blob merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 10: {
                            data = input.readBytes();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null is absent.
             */
            public byte[] data;
        }

        /**
         * Field 1 of Event; created on first sight of tag 10.
         */
        public Header header;

        public Blob blob;

        /**
         * Field 3; inside Event it sits separate from enabled, the top-level boolean at field 4.
         */
        public Toggle toggle;

        /**
         * Field 4; null means absent, false is present.
         */
        public Boolean enabled;

        /**
         * Field 5; tag 42.
         */
        public Metadata metadata;
    }

    /**
     * An int64 id as field 1, a Header as field 2 and six optional sub-messages, Empty, Config,
     * Flag, Option, Detail and Status2, as fields 3 to 8. merge dispatches tags 8, 18, 26, 34, 42,
     * 50, 58 and 66 in field order, and writeTo emits non-null fields in that same order.
     */
    public final class Response2 extends com.google.protobuf.nano.ExtendableMessageNano<Response2> {
        @Override
        public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return merge(input);
        }

        public Response2() {
            clear();
        }

        /**
         * Nulls all eight fields; a cleared Response2 with no unknown fields serializes to 0
         * bytes.
         */
        public Response2 clear() {
            id = null;
            header = null;
            empty = null;
            config = null;
            flag = null;
            option = null;
            detail = null;
            status = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 8 in order, each only when non-null, then stored unknown fields.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // id 0 is still written, as tag 8 and a 0 byte, while an id of 300 takes two varint
            // bytes, three with the tag.
            if (id != null) {
                output.writeInt64(1, id.longValue());
            }
            if (header != null) {
                output.writeMessage(2, header);
            }
            if (empty != null) {
                output.writeMessage(3, empty);
            }
            if (config != null) {
                output.writeMessage(4, config);
            }
            if (flag != null) {
                output.writeMessage(5, flag);
            }
            if (option != null) {
                output.writeMessage(6, option);
            }
            if (detail != null) {
                output.writeMessage(7, detail);
            }
            if (status != null) {
                output.writeMessage(8, status);
            }
            super.writeTo(output);
        }

        /**
         * Sums the same eight fields as writeTo; a present but empty Empty adds 2 bytes, its tag
         * and a zero length.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (id != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, id.longValue());
            }
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, header);
            }
            if (empty != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, empty);
            }
            if (config != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, config);
            }
            if (flag != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, flag);
            }
            if (option != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, option);
            }
            if (detail != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, detail);
            }
            if (status != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, status);
            }
            return size;
        }

        /**
         * Singular messages merge into existing instances, while id takes the last value read.
         */
        public Response2 merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // Tag 8 is (1 << 3) | 0, the varint id.
                    case 8: {
                        id = input.readInt64();
                        break;
                    }
                    case 18: {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }
                    case 26: {
                        if (empty == null) {
                            empty = new Empty();
                        }
                        input.readMessage(empty);
                        break;
                    }
                    case 34: {
                        if (config == null) {
                            config = new Config();
                        }
                        input.readMessage(config);
                        break;
                    }
                    case 42: {
                        if (flag == null) {
                            flag = new Flag();
                        }
                        input.readMessage(flag);
                        break;
                    }
                    case 50: {
                        if (option == null) {
                            option = new Option();
                        }
                        input.readMessage(option);
                        break;
                    }
                    case 58: {
                        if (detail == null) {
                            detail = new Detail();
                        }
                        input.readMessage(detail);
                        break;
                    }
                    // Tag 66 is (8 << 3) | 2, field 8 length-delimited, the highest field number
                    // this message knows.
                    case 66: {
                        if (status == null) {
                            status = new Status2();
                        }
                        input.readMessage(status);
                        break;
                    }
                    // Any tag not listed above, including a known field number sent with another
                    // wire type, is stored as unknown and written back unchanged.
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        /**
         * An int32 code as field 1, a string message as field 2 and a boolean enabled as field 3,
         * each null until set.
         */
        public static final class Status2 extends com.google.protobuf.nano.ExtendableMessageNano<Status2> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Status2() {
                clear();
            }

            /**
             * Resets code, message and enabled to null along with the unknown-field store.
             */
            public Status2 clear() {
                code = null;
                message = null;
                enabled = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes code, message and enabled in field order, skipping nulls.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // A negative code takes 10 varint bytes because int32 values are sign-extended to
                // 64 bits before encoding.
                if (code != null) {
                    output.writeInt32(1, code.intValue());
                }
                if (message != null) {
                    output.writeString(2, message);
                }
                if (enabled != null) {
                    output.writeBool(3, enabled.booleanValue());
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (code != null) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, code.intValue());
                }
                if (message != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, message);
                }
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(3, enabled.booleanValue());
                }
                return size;
            }

            /**
             * Tags 8 and 24 are varint fields 1 and 3; tag 18 is the length-delimited string,
             * field 2.
             */
            public Status2 merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 8: {
                            code = input.readInt32();
                            break;
                        }
                        case 18: {
                            message = input.readString();
                            break;
                        }
                        case 24: {
                            enabled = input.readBool();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null means absent, 0 is present.
             */
            public Integer code;

            public String message;

            public Boolean enabled;
        }

        /**
         * Bytes data as field 1 and int32 type as field 2, the reverse of Summary's order, so the
         * tags here are 10 for data and 16 for type.
         */
        public static final class Detail extends com.google.protobuf.nano.ExtendableMessageNano<Detail> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Detail() {
                clear();
            }

            /**
             * Resets data and type to null.
             */
            public Detail clear() {
                data = null;
                type = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes data and then type, each only when non-null.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (data != null) {
                    output.writeBytes(1, data);
                }
                if (type != null) {
                    output.writeInt32(2, type.intValue());
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(1, data);
                }
                if (type != null) {
                    size += CodedOutputByteBufferNano.computeInt32Size(2, type.intValue());
                }
                return size;
            }

            /**
             * Tag 10 replaces data; tag 16, (2 << 3) | 0, replaces type.
             */
            public Detail merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 10: {
                            data = input.readBytes();
                            break;
                        }
                        // type is read as a signed 32-bit varint, the same encoding writeInt32
                        // produces.
                        case 16: {
                            type = input.readInt32();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null is absent, empty is present.
             */
            public byte[] data;

            /**
             * Field 2; null means absent.
             */
            public Integer type;
        }

        /**
         * A Key as field 1, a boolean enabled as field 2 and a string name as field 3; Flag has
         * the same first two fields without the name, so both share tags 10 and 16.
         */
        public static final class Option extends com.google.protobuf.nano.ExtendableMessageNano<Option> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Option() {
                clear();
            }

            /**
             * Resets key, enabled and name, so a reused Option starts empty.
             */
            public Option clear() {
                key = null;
                enabled = null;
                name = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes key, enabled and name in field order, skipping nulls.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (key != null) {
                    output.writeMessage(1, key);
                }
                if (enabled != null) {
                    output.writeBool(2, enabled.booleanValue());
                }
                if (name != null) {
                    output.writeString(3, name);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, key);
                }
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(2, enabled.booleanValue());
                }
                if (name != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(3, name);
                }
                return size;
            }

            /**
             * Tag 10 merges into the existing Key; tags 16 and 26 replace enabled and name.
             */
            public Option merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 10: {
                            if (key == null) {
                                key = new Key();
                            }
                            input.readMessage(key);
                            break;
                        }
                        case 16: {
                            enabled = input.readBool();
                            break;
                        }
                        // Tag 26 is (3 << 3) | 2, the length-delimited name.
                        case 26: {
                            name = input.readString();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; created on first sight of tag 10.
             */
            public Key key;

            public Boolean enabled;

            /**
             * Field 3; null means absent, an empty string is present.
             */
            public String name;
        }

        /**
         * A Key as field 1 and a boolean enabled as field 2, with the same tags as Option's first
         * two fields.
         */
        public static final class Flag extends com.google.protobuf.nano.ExtendableMessageNano<Flag> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Flag() {
                clear();
            }

            /**
             * Resets both fields and the unknown-field store.
             */
            public Flag clear() {
                key = null;
                enabled = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes key, then enabled, each only when non-null.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (key != null) {
                    output.writeMessage(1, key);
                }
                if (enabled != null) {
                    output.writeBool(2, enabled.booleanValue());
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, key);
                }
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(2, enabled.booleanValue());
                }
                return size;
            }

            /**
             * Tag 10 merges into the existing Key; tag 16 overwrites enabled.
             */
            public Flag merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        case 10: {
                            if (key == null) {
                                key = new Key();
                            }
                            input.readMessage(key);
                            break;
                        }
                        case 16: {
                            enabled = input.readBool();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; created lazily by merge.
             */
            public Key key;

            public Boolean enabled;
        }

        /**
         * Bytes data as field 1, a Record as field 2, a Key as field 3 and a boolean enabled as
         * field 4.
         */
        public static final class Config extends com.google.protobuf.nano.ExtendableMessageNano<Config> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Config() {
                clear();
            }

            /**
             * Resets all four fields to null.
             */
            public Config clear() {
                data = null;
                record = null;
                key = null;
                enabled = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes data, record, key and enabled in field order, skipping nulls.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // An empty non-null data array is still written, as tag 10 and length 0.
                if (data != null) {
                    output.writeBytes(1, data);
                }
                if (record != null) {
                    output.writeMessage(2, record);
                }
                if (key != null) {
                    output.writeMessage(3, key);
                }
                if (enabled != null) {
                    output.writeBool(4, enabled.booleanValue());
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (data != null) {
                    size += CodedOutputByteBufferNano.computeBytesSize(1, data);
                }
                if (record != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, record);
                }
                if (key != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, key);
                }
                if (enabled != null) {
                    size += CodedOutputByteBufferNano.computeBoolSize(4, enabled.booleanValue());
                }
                return size;
            }

            /**
             * Tags 10, 18 and 26 are length-delimited fields 1 to 3; tag 32 is the varint field 4.
             */
            public Config merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        // data is replaced whole by each occurrence, unlike record and key, which
                        // are merged into.
                        case 10: {
                            data = input.readBytes();
                            break;
                        }
                        // Allocated on first sight so a repeated field-2 entry merges into the
                        // same Record.
                        case 18: {
                            if (record == null) {
                                record = new Record();
                            }
                            input.readMessage(record);
                            break;
                        }
                        case 26: {
                            if (key == null) {
                                key = new Key();
                            }
                            input.readMessage(key);
                            break;
                        }
                        case 32: {
                            enabled = input.readBool();
                            break;
                        }
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }

            /**
             * Field 1; null is absent.
             */
            public byte[] data;

            /**
             * Field 2; created lazily by merge.
             */
            public Record record;

            public Key key;

            public Boolean enabled;
        }

        /**
         * No declared fields: like Ping and Marker it serializes only stored unknown fields.
         * Inside Response2 its presence alone is the information, costing 2 bytes, tag 26 and
         * length 0, when empty.
         */
        public static final class Empty extends com.google.protobuf.nano.ExtendableMessageNano<Empty> {
            @Override
            public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                return merge(input);
            }

            public Empty() {
                clear();
            }

            /**
             * Only the unknown-field store and the size cache need resetting.
             */
            public Empty clear() {
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Every tag is stored as unknown, so nothing in an Empty is dropped on a parse and
             * write round trip.
             */
            public Empty merge(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        // A false result from storeUnknownField returns at once with whatever has
                        // been stored so far.
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
                return this;
            }
        }

        /**
         * Field 1; boxed so 0 can be told apart from absent.
         */
        public Long id;

        public Header header;

        /**
         * Field 3; a non-null Empty is the whole signal, its content is normally nothing.
         */
        public Empty empty;

        public Config config;

        public Flag flag;

        public Option option;

        public Detail detail;

        /**
         * Field 8; tag 66, the last field written before unknown fields.
         */
        public Status2 status;
    }
}
