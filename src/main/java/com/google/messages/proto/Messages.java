/*
 * Defines protocol-buffer message classes on the nano runtime. Each class holds its fields as
 * nullable boxed values, byte arrays or arrays of nested messages. Writing goes through writeTo,
 * which emits only set fields in field-number order and then lets the base class append stored
 * unknown data; computeSerializedSize sums the same fields so sizes and bytes agree. Reading
 * enters at mergeFrom, which hands off to readFrom: a loop that dispatches on each wire tag,
 * merges into existing nested messages, appends to repeated arrays and passes unrecognized tags to
 * storeUnknownField. clear resets each field and the cached size, and every constructor calls it.
 */
package com.google.messages.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Classes nested in an interface are implicitly public and static, so each one is created as, for
 * example, new Messages.Info() without any outer instance.
 */
public interface Messages {

	/**
	 * Message with one optional 64-bit integer in field 1. A null value means the field is absent,
	 * so it is neither written nor counted in the size; Envelope holds one as timestamp.
	 */
	final class Timestamp2 extends ExtendableMessageNano<Timestamp2> {
		public Long value;

		/**
		 * mergeFrom is the library entry point, and it delegates to readFrom. Parsing goes into
		 * this same instance, so fields already set keep their values unless the input carries
		 * them again.
		 */
		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The constructor calls clear so a new instance starts with every field null and the size
		 * cache marked as not yet computed.
		 */
		public Timestamp2() {
			clear();
		}

		/**
		 * Returns this so calls can be chained. Setting cachedSize to -1 tells the base class that
		 * any size computed earlier no longer applies.
		 */
		public Timestamp2 clear() {
			value = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Written only when non-null. super.writeTo runs last, so unknown fields kept from an
			// earlier parse follow the known ones on the wire.
			if (value != null)
				writer.writeInt64(1, value);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			// Starts from the base-class total, which covers stored unknown data, then adds one
			// term per non-null field. This must follow writeTo field for field, or the length
			// prefix an enclosing message writes will not match the bytes.
			int size = super.computeSerializedSize();
			if (value != null)
				size += CodedOutputByteBufferNano.computeInt64Size(1, value);
			return size;
		}

		public Timestamp2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				// readTag returns the combined key (fieldNumber << 3) | wireType, and returns 0 at
				// the end of the input or of the current length limit.
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0x8 is (1 << 3) | 0: field 1 with wire type 0, a varint. A second occurrence
					// overwrites the first, so the last one wins.
					case 0x8 :
						value = reader.readInt64();
						break;
					default :
						// Any other tag goes to the base class, which skips it and keeps its bytes
						// as unknown data. A false result means the tag closes the message, so
						// parsing stops and returns what has been read so far.
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Two optional 32-bit integers in fields 1 and 2. Wrapper2, Info and Request2 each hold one as
	 * their header field.
	 */
	final class Version extends ExtendableMessageNano<Version> {
		public Integer major;
		public Integer minor;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Version() {
			clear();
		}

		public Version clear() {
			major = null;
			minor = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each field is written on its own: a Version with only minor set writes only field 2,
			// and reads back with major still null.
			if (major != null)
				writer.writeInt32(1, major);
			if (minor != null)
				writer.writeInt32(2, minor);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (major != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, major);
			if (minor != null)
				size += CodedOutputByteBufferNano.computeInt32Size(2, minor);
			return size;
		}

		public Version readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0x8 is field 1 as a varint, (1 << 3) | 0.
					case 0x8 :
						major = reader.readInt32();
						break;
					// 0x10 is field 2 as a varint, (2 << 3) | 0 = 16.
					case 0x10 :
						minor = reader.readInt32();
						break;
					default :
						// Unrecognized tags are kept, so a newer writer's extra fields survive a
						// read and write through this class.
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Wraps one Version in field 1 as a length-delimited nested message. Header and Event hold it
	 * as their info field.
	 */
	final class Wrapper2 extends ExtendableMessageNano<Wrapper2> {
		public Version header;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Wrapper2() {
			clear();
		}

		public Wrapper2 clear() {
			header = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// writeMessage writes the tag, then the nested message's byte length as a varint, then
			// its bytes. The length comes from the nested size computed in this pass, so the
			// nested object must not change between sizing and writing.
			if (header != null)
				writer.writeMessage(1, header);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// computeMessageSize counts the tag, the length varint and the nested message's own
			// size; a Version with only major = 3 gives 1 + 1 + 2 = 4 bytes.
			if (header != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, header);
			return size;
		}

		public Wrapper2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0xa is (1 << 3) | 2: field 1 with wire type 2, length-delimited.
					case 0xa :
						// An existing header is reused, so a second occurrence of field 1 merges
						// into it field by field instead of replacing it, as protobuf does for
						// embedded messages.
						if (this.header == null)
							this.header = new Version();
						// readMessage reads the length prefix, confines the reader to that many
						// bytes while the nested readFrom runs, then restores the outer limit.
						reader.readMessage(this.header);
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A Version header plus three optional strings in fields 2, 3 and 4. Settings2 holds it as
	 * detail.
	 */
	final class Info extends ExtendableMessageNano<Info> {
		public Version header;
		public String name;
		public String title;
		public String url;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Info() {
			clear();
		}

		public Info clear() {
			header = null;
			name = null;
			title = null;
			url = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Fields go out in order 1 to 4; the reader accepts them in any order because its loop
			// dispatches on each tag.
			if (header != null)
				writer.writeMessage(1, header);
			// Strings are written as UTF-8 with a length prefix. An empty string is still written,
			// since only null counts as absent.
			if (name != null)
				writer.writeString(2, name);
			if (title != null)
				writer.writeString(3, title);
			if (url != null)
				writer.writeString(4, url);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (header != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, header);
			// computeStringSize measures the UTF-8 byte length, which is larger than the char
			// count for text outside ASCII.
			if (name != null)
				size += CodedOutputByteBufferNano.computeStringSize(2, name);
			if (title != null)
				size += CodedOutputByteBufferNano.computeStringSize(3, title);
			if (url != null)
				size += CodedOutputByteBufferNano.computeStringSize(4, url);
			return size;
		}

		public Info readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						if (this.header == null)
							this.header = new Version();
						// Merges into the existing header if one is present, as in Wrapper2.
						reader.readMessage(this.header);
						break;
					// 0x12 is (2 << 3) | 2 = 18, field 2 length-delimited; a later name replaces
					// an earlier one.
					case 0x12 :
						name = reader.readString();
						break;
					// 0x1a is (3 << 3) | 2 = 26, field 3.
					case 0x1a :
						title = reader.readString();
						break;
					// 0x22 is (4 << 3) | 2 = 34, field 4.
					case 0x22 :
						url = reader.readString();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer level that the reader accepts only as 1, 2 or 3, and a string label. Item holds
	 * it as its value.
	 */
	final class Level extends ExtendableMessageNano<Level> {
		public Integer level;
		public String label;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Level() {
			clear();
		}

		public Level clear() {
			level = null;
			label = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// writeTo does no range check, so any integer set in code is written as is; only
			// parsing filters values.
			if (level != null)
				writer.writeInt32(1, level);
			if (label != null)
				writer.writeString(2, label);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (level != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, level);
			if (label != null)
				size += CodedOutputByteBufferNano.computeStringSize(2, label);
			return size;
		}

		public Level readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 :
						// The position before the varint is saved so that a rejected value can be
						// re-read from its first byte.
						int initialPos = reader.getPosition();
						// value is a local, so level changes only when the value is accepted; a
						// wire value of 7 leaves level null, or its earlier value, and 7 ends up
						// in unknown data.
						int value = reader.readInt32();
						switch (value) {
							case 1 :
							case 2 :
							case 3 :
								level = value;
								break;
							default :
								// Unrecognized values are kept as an unknown field.
								reader.rewindToPosition(initialPos);
								// The boolean result is not needed here: tag 0x8 has wire type 0,
								// which never closes a message, and control goes back to the loop
								// after the inner switch.
								storeUnknownField(reader, tag);
								break;
						}
						break;
					case 0x12 :
						// 0x12 is field 2, length-delimited.
						label = reader.readString();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A string name in field 1 and an integer level in field 2. Unlike Level, this integer is read
	 * with no range check. Settings2 keeps arrays of these for both labels and tags.
	 */
	final class Label extends ExtendableMessageNano<Label> {
		/**
		 * One zero-length array shared by all callers and created on first use. volatile lets the
		 * double-checked locking in emptyArray hand a fully built array to other threads.
		 */
		private static volatile Label[] cachedEmpty;

		public String name;
		public Integer level;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The unlocked read skips the lock after the first call. The second check inside the lock
		 * stops two threads from each creating an array. Sharing one instance is harmless, because
		 * a zero-length array has no elements to change.
		 */
		public static Label[] emptyArray() {
			if (cachedEmpty == null) {
				// InternalNano.LAZY_INIT_LOCK is the library's shared lock for this kind of lazy
				// setup, so all the emptyArray helpers here wait on the same monitor.
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Label[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Label() {
			clear();
		}

		public Label clear() {
			name = null;
			level = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Written as field 1 string, then field 2 varint.
			if (name != null)
				writer.writeString(1, name);
			if (level != null)
				writer.writeInt32(2, level);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (name != null)
				size += CodedOutputByteBufferNano.computeStringSize(1, name);
			if (level != null)
				size += CodedOutputByteBufferNano.computeInt32Size(2, level);
			return size;
		}

		public Label readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0xa is field 1 length-delimited; 0x10 below is field 2 as a varint.
					case 0xa :
						name = reader.readString();
						break;
					case 0x10 :
						level = reader.readInt32();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer version in field 1 and a byte array in field 2. Choice and Record hold one as
	 * key, and Bundle2 holds an array of them.
	 */
	final class Key extends ExtendableMessageNano<Key> {
		private static volatile Key[] cachedEmpty;

		public Integer version;
		/**
		 * null means absent. A zero-length array counts as present and is written as an empty
		 * length-delimited field: tag plus a zero length, 2 bytes.
		 */
		public byte[] data;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Bundle2.clear.
		 */
		public static Key[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Key[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Key() {
			clear();
		}

		public Key clear() {
			version = null;
			data = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (version != null)
				writer.writeInt32(1, version);
			// writeBytes writes a length varint followed by the array contents.
			if (data != null)
				writer.writeBytes(2, data);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (version != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, version);
			if (data != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, data);
			return size;
		}

		public Key readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 :
						version = reader.readInt32();
						break;
					case 0x12 :
						// A later occurrence of field 2 replaces the earlier array; bytes are not
						// concatenated.
						data = reader.readBytes();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * The same wire layout as Key, version in field 1 and bytes in field 2, but with no emptyArray
	 * helper. Session holds it as meta.
	 */
	final class Reference extends ExtendableMessageNano<Reference> {
		public Integer version;
		public byte[] data;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Reference() {
			clear();
		}

		public Reference clear() {
			version = null;
			data = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (version != null)
				writer.writeInt32(1, version);
			if (data != null)
				writer.writeBytes(2, data);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// For version = 1 and a 3-byte data array this sums (1 + 1) + (1 + 1 + 3) = 7 bytes.
			if (version != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, version);
			if (data != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, data);
			return size;
		}

		public Reference readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// Field 1 as a varint, then field 2 length-delimited at 0x12, as in Key.
					case 0x8 :
						version = reader.readInt32();
						break;
					case 0x12 :
						data = reader.readBytes();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An Info detail, two repeated Label lists in fields 2 and 3, a boolean in field 4 and a
	 * Request2 in field 5. Payload holds it as settings.
	 */
	final class Settings2 extends ExtendableMessageNano<Settings2> {
		public Info detail;
		public Label[] labels;
		public Label[] tags;
		public Boolean enabled;
		public Request2 settings;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Settings2() {
			clear();
		}

		public Settings2 clear() {
			detail = null;
			// Repeated fields reset to the shared empty array rather than null, so code reading
			// labels and tags after clear needs no null check; writeTo and sizing still accept
			// null.
			labels = Label.emptyArray();
			tags = Label.emptyArray();
			enabled = null;
			settings = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (detail != null)
				writer.writeMessage(1, detail);
			// Each element becomes its own field-2 record. Null entries are skipped, so an array
			// [a, null, b] writes two records and reads back with length 2.
			if (labels != null && labels.length > 0) {
				for (int i = 0; i < labels.length; i++) {
					Label element = labels[i];
					if (element != null)
						writer.writeMessage(2, element);
				}
			}
			// Field 3 repeats the same per-element scheme as field 2.
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					Label element = tags[i];
					if (element != null)
						writer.writeMessage(3, element);
				}
			}
			if (enabled != null)
				writer.writeBool(4, enabled);
			if (settings != null)
				writer.writeMessage(5, settings);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (detail != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, detail);
			// Summed per element with the same null skip as writeTo, so the two stay in step.
			if (labels != null && labels.length > 0) {
				for (int i = 0; i < labels.length; i++) {
					Label element = labels[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					Label element = tags[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
			if (enabled != null)
				size += CodedOutputByteBufferNano.computeBoolSize(4, enabled);
			if (settings != null)
				size += CodedOutputByteBufferNano.computeMessageSize(5, settings);
			return size;
		}

		public Settings2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// A later detail merges into the existing Info.
					case 0xa :
						if (this.detail == null)
							this.detail = new Info();
						reader.readMessage(this.detail);
						break;
					case 0x12 :
						// Counts how many field-2 tags appear back to back starting with the one
						// just read, then returns the reader to where it was. The result is at
						// least 1, because the current tag already matched.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0x12);
						// Existing elements are kept and the new ones appended, so separate runs
						// of field 2 accumulate: 2 labels already present and a run of 3 give an
						// array of 5.
						int len = labels == null ? 0 : labels.length;
						Label[] newArray = new Label[len + arraySize];
						if (len != 0)
							System.arraycopy(labels, 0, newArray, 0, len);
						// Each element except the last is read and then followed by readTag, which
						// consumes the next field-2 tag that the counter already saw.
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Label();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						// The last element is read without taking a further tag, so the outer
						// loop's readTag sees whatever follows the run.
						newArray[len] = new Label();
						reader.readMessage(newArray[len]);
						// The field is replaced only after every read succeeds; if one throws,
						// labels still refers to the earlier array.
						labels = newArray;
						break;
					case 0x1a :
						// The same run-and-append scheme for tags, field 3, where 0x1a is (3 << 3)
						// | 2.
						int arraySize2 = WireFormatNano.getRepeatedFieldArrayLength(reader, 0x1a);
						int len2 = tags == null ? 0 : tags.length;
						Label[] newArray2 = new Label[len2 + arraySize2];
						if (len2 != 0)
							System.arraycopy(tags, 0, newArray2, 0, len2);
						for (; len2 < newArray2.length - 1; len2++) {
							newArray2[len2] = new Label();
							reader.readMessage(newArray2[len2]);
							reader.readTag();
						}
						newArray2[len2] = new Label();
						reader.readMessage(newArray2[len2]);
						tags = newArray2;
						break;
					case 0x20 :
						// 0x20 is (4 << 3) | 0. readBool treats any nonzero varint as true.
						enabled = reader.readBool();
						break;
					// 0x2a is (5 << 3) | 2. An existing Request2 is merged into rather than
					// replaced.
					case 0x2a :
						if (this.settings == null)
							this.settings = new Request2();
						reader.readMessage(this.settings);
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A Version header in field 1 and twelve optional fields numbered 2 to 13: int32 and boolean
	 * scalars, with a nested Group in field 10. Settings2 holds it as settings.
	 */
	final class Request2 extends ExtendableMessageNano<Request2> {
		public Version header;
		public Integer code;
		public Integer status;
		public Integer retries;
		public Integer timeoutMs;
		public Integer maxSize;
		public Integer flags;
		public Boolean enabled;
		public Integer priority;
		public Group extra;
		public Boolean verbose;
		public Integer limit;
		public Boolean debug;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Request2() {
			clear();
		}

		public Request2 clear() {
			header = null;
			code = null;
			status = null;
			retries = null;
			timeoutMs = null;
			maxSize = null;
			flags = null;
			enabled = null;
			priority = null;
			extra = null;
			verbose = null;
			limit = null;
			debug = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Fields are written in ascending order 1 to 13; reading accepts them in any order.
			if (header != null)
				writer.writeMessage(1, header);
			if (code != null)
				writer.writeInt32(2, code);
			if (status != null)
				writer.writeInt32(3, status);
			if (retries != null)
				writer.writeInt32(4, retries);
			if (timeoutMs != null)
				writer.writeInt32(5, timeoutMs);
			if (maxSize != null)
				writer.writeInt32(6, maxSize);
			if (flags != null)
				writer.writeInt32(7, flags);
			if (enabled != null)
				writer.writeBool(8, enabled);
			if (priority != null)
				writer.writeInt32(9, priority);
			if (extra != null)
				writer.writeMessage(10, extra);
			if (verbose != null)
				writer.writeBool(11, verbose);
			if (limit != null)
				writer.writeInt32(12, limit);
			if (debug != null)
				writer.writeBool(13, debug);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (header != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, header);
			// A negative int32 is sign-extended and written as a ten-byte varint, so
			// computeInt32Size returns 11 with the tag for, say, code = -1.
			if (code != null)
				size += CodedOutputByteBufferNano.computeInt32Size(2, code);
			if (status != null)
				size += CodedOutputByteBufferNano.computeInt32Size(3, status);
			if (retries != null)
				size += CodedOutputByteBufferNano.computeInt32Size(4, retries);
			if (timeoutMs != null)
				size += CodedOutputByteBufferNano.computeInt32Size(5, timeoutMs);
			if (maxSize != null)
				size += CodedOutputByteBufferNano.computeInt32Size(6, maxSize);
			if (flags != null)
				size += CodedOutputByteBufferNano.computeInt32Size(7, flags);
			// Each boolean costs 2 bytes, tag plus one value byte, whether true or false.
			if (enabled != null)
				size += CodedOutputByteBufferNano.computeBoolSize(8, enabled);
			if (priority != null)
				size += CodedOutputByteBufferNano.computeInt32Size(9, priority);
			// The nested Group's size includes its repeated Point2 records, so a change to items
			// changes this term.
			if (extra != null)
				size += CodedOutputByteBufferNano.computeMessageSize(10, extra);
			if (verbose != null)
				size += CodedOutputByteBufferNano.computeBoolSize(11, verbose);
			if (limit != null)
				size += CodedOutputByteBufferNano.computeInt32Size(12, limit);
			if (debug != null)
				size += CodedOutputByteBufferNano.computeBoolSize(13, debug);
			return size;
		}

		public Request2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						if (this.header == null)
							this.header = new Version();
						reader.readMessage(this.header);
						break;
					// Varint fields 2 to 9 have tags 0x10 through 0x48 in steps of 8, each (n <<
					// 3) | 0; priority, field 9, is 72 = 0x48.
					case 0x10 :
						code = reader.readInt32();
						break;
					case 0x18 :
						status = reader.readInt32();
						break;
					case 0x20 :
						retries = reader.readInt32();
						break;
					case 0x28 :
						timeoutMs = reader.readInt32();
						break;
					case 0x30 :
						maxSize = reader.readInt32();
						break;
					case 0x38 :
						flags = reader.readInt32();
						break;
					// 0x40 is field 8 as a varint, read as a boolean.
					case 0x40 :
						enabled = reader.readBool();
						break;
					case 0x48 :
						priority = reader.readInt32();
						break;
					// 0x52 is (10 << 3) | 2 = 82, the nested Group, merged into any existing one.
					case 0x52 :
						if (this.extra == null)
							this.extra = new Group();
						reader.readMessage(this.extra);
						break;
					// 0x58, 0x60 and 0x68 are fields 11, 12 and 13 as varints: 88, 96 and 104.
					case 0x58 :
						verbose = reader.readBool();
						break;
					case 0x60 :
						limit = reader.readInt32();
						break;
					case 0x68 :
						debug = reader.readBool();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer version in field 1 and a repeated Point2 list in field 2. Request2 holds it as
	 * extra.
	 */
	final class Group extends ExtendableMessageNano<Group> {
		public Integer version;
		public Point2[] items;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Group() {
			clear();
		}

		public Group clear() {
			version = null;
			// Resets items to Point2's shared empty array, so it is never null right after clear.
			items = Point2.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (version != null)
				writer.writeInt32(1, version);
			// Null elements are skipped; each other element is written as its own field-2 record.
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					Point2 element = items[i];
					if (element != null)
						writer.writeMessage(2, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (version != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, version);
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					Point2 element = items[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
			return size;
		}

		public Group readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 :
						version = reader.readInt32();
						break;
					// The same run-counting append as Settings2: a run of field-2 tags is sized
					// once, then read element by element, with readTag between elements consuming
					// the next tag of the run.
					case 0x12 :
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0x12);
						int len = items == null ? 0 : items.length;
						Point2[] newArray = new Point2[len + arraySize];
						if (len != 0)
							System.arraycopy(items, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Point2();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Point2();
						reader.readMessage(newArray[len]);
						// Assigned after the loop, so a failed element read leaves the earlier
						// items array in place.
						items = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Two optional int32 values in fields 1 and 2; the element type of Group.items.
	 */
	final class Point2 extends ExtendableMessageNano<Point2> {
		private static volatile Point2[] cachedEmpty;

		/**
		 * Stored as plain int32 varints with no scaling in this code. A negative value takes ten
		 * bytes on the wire.
		 */
		public Integer latitude;
		public Integer longitude;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Group.clear.
		 */
		public static Point2[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Point2[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Point2() {
			clear();
		}

		public Point2 clear() {
			latitude = null;
			longitude = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (latitude != null)
				writer.writeInt32(1, latitude);
			if (longitude != null)
				writer.writeInt32(2, longitude);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Both fields at 3 give 2 + 2 = 4 bytes, before the base-class term.
			if (latitude != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, latitude);
			if (longitude != null)
				size += CodedOutputByteBufferNano.computeInt32Size(2, longitude);
			return size;
		}

		public Point2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0x8 and 0x10 are fields 1 and 2 as varints.
					case 0x8 :
						latitude = reader.readInt32();
						break;
					case 0x10 :
						longitude = reader.readInt32();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated Choice list in field 1. Payload holds it as options.
	 */
	final class Variants extends ExtendableMessageNano<Variants> {
		public Choice[] variants;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Variants() {
			clear();
		}

		public Variants clear() {
			// Starts from Choice's shared empty array instead of null.
			variants = Choice.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each non-null Choice becomes a separate field-1 record.
			if (variants != null && variants.length > 0) {
				for (int i = 0; i < variants.length; i++) {
					Choice element = variants[i];
					if (element != null)
						writer.writeMessage(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (variants != null && variants.length > 0) {
				for (int i = 0; i < variants.length; i++) {
					Choice element = variants[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
			return size;
		}

		public Variants readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						// Here the repeated field is field 1, so the run counter looks for tag
						// 0xa, (1 << 3) | 2, rather than 0x12.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0xa);
						int len = variants == null ? 0 : variants.length;
						Choice[] newArray = new Choice[len + arraySize];
						if (len != 0)
							System.arraycopy(variants, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Choice();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Choice();
						reader.readMessage(newArray[len]);
						// Replaced only after all elements in the run have been read.
						variants = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer kind, a byte array, a nested Reference, and a mode that the reader accepts only
	 * as 1 or 2. Payload holds it as session.
	 */
	final class Session extends ExtendableMessageNano<Session> {
		public Integer kind;
		public byte[] content;
		public Reference meta;
		public Integer mode;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Session() {
			clear();
		}

		public Session clear() {
			kind = null;
			content = null;
			meta = null;
			mode = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// kind is written with no range check; mode is also written as set, since only parsing
			// filters it.
			if (kind != null)
				writer.writeInt32(1, kind);
			if (content != null)
				writer.writeBytes(2, content);
			if (meta != null)
				writer.writeMessage(3, meta);
			if (mode != null)
				writer.writeInt32(4, mode);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (kind != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, kind);
			if (content != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, content);
			if (meta != null)
				size += CodedOutputByteBufferNano.computeMessageSize(3, meta);
			if (mode != null)
				size += CodedOutputByteBufferNano.computeInt32Size(4, mode);
			return size;
		}

		public Session readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 :
						// kind is taken as read, unlike mode below.
						kind = reader.readInt32();
						break;
					case 0x12 :
						content = reader.readBytes();
						break;
					// 0x1a is field 3 length-delimited, merged into any existing Reference.
					case 0x1a :
						if (this.meta == null)
							this.meta = new Reference();
						reader.readMessage(this.meta);
						break;
					case 0x20 :
						// The same save, read, and accept-or-rewind steps as Level, but only 1 and
						// 2 are accepted; a wire value of 3 goes to unknown data and mode keeps
						// its earlier value.
						int initialPos = reader.getPosition();
						int value = reader.readInt32();
						switch (value) {
							case 1 :
							case 2 :
								mode = value;
								break;
							default :
								// Unrecognized values are kept as an unknown field.
								reader.rewindToPosition(initialPos);
								// The result is not needed: tag 0x20 is a varint tag, which never
								// closes a message.
								storeUnknownField(reader, tag);
								break;
						}
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A Wrapper2 info, a byte payload, a Token, a 64-bit expiry and a string label in fields 1 to
	 * 5. Envelope holds it as header.
	 */
	final class Header extends ExtendableMessageNano<Header> {
		public Wrapper2 info;
		public byte[] payload;
		public Token token;
		public Long expiry;
		public String label;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Header() {
			clear();
		}

		public Header clear() {
			info = null;
			payload = null;
			token = null;
			expiry = null;
			label = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (info != null)
				writer.writeMessage(1, info);
			if (payload != null)
				writer.writeBytes(2, payload);
			if (token != null)
				writer.writeMessage(3, token);
			// Written as an int64 varint; a negative value takes ten bytes.
			if (expiry != null)
				writer.writeInt64(4, expiry);
			if (label != null)
				writer.writeString(5, label);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (info != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, info);
			if (payload != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, payload);
			// The nested Token's size adds its own tag and length overhead on top of its fields.
			if (token != null)
				size += CodedOutputByteBufferNano.computeMessageSize(3, token);
			if (expiry != null)
				size += CodedOutputByteBufferNano.computeInt64Size(4, expiry);
			if (label != null)
				size += CodedOutputByteBufferNano.computeStringSize(5, label);
			return size;
		}

		public Header readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// Nested fields 1 and 3 merge into existing Wrapper2 and Token instances;
					// bytes and strings are replaced.
					case 0xa :
						if (this.info == null)
							this.info = new Wrapper2();
						reader.readMessage(this.info);
						break;
					case 0x12 :
						payload = reader.readBytes();
						break;
					case 0x1a :
						if (this.token == null)
							this.token = new Token();
						reader.readMessage(this.token);
						break;
					// 0x20 is (4 << 3) | 0, read as a 64-bit varint.
					case 0x20 :
						expiry = reader.readInt64();
						break;
					// 0x2a is (5 << 3) | 2 = 42, the label string.
					case 0x2a :
						label = reader.readString();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Shares fields 1 to 3 with Header (Wrapper2, bytes, Token), then has two int64 values in
	 * fields 4 and 5, a string in 6 and an int32 in 7. Payload holds it as event.
	 */
	final class Event extends ExtendableMessageNano<Event> {
		public Wrapper2 info;
		public byte[] payload;
		public Token token;
		public Long createdAt;
		public Long updatedAt;
		public String label;
		public Integer level;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Event() {
			clear();
		}

		public Event clear() {
			info = null;
			payload = null;
			token = null;
			createdAt = null;
			updatedAt = null;
			label = null;
			level = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (info != null)
				writer.writeMessage(1, info);
			if (payload != null)
				writer.writeBytes(2, payload);
			if (token != null)
				writer.writeMessage(3, token);
			if (createdAt != null)
				writer.writeInt64(4, createdAt);
			if (updatedAt != null)
				writer.writeInt64(5, updatedAt);
			if (label != null)
				writer.writeString(6, label);
			// level is written as any int32; unlike Level.level, it is not range-checked on read
			// either.
			if (level != null)
				writer.writeInt32(7, level);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (info != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, info);
			if (payload != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, payload);
			if (token != null)
				size += CodedOutputByteBufferNano.computeMessageSize(3, token);
			if (createdAt != null)
				size += CodedOutputByteBufferNano.computeInt64Size(4, createdAt);
			if (updatedAt != null)
				size += CodedOutputByteBufferNano.computeInt64Size(5, updatedAt);
			if (label != null)
				size += CodedOutputByteBufferNano.computeStringSize(6, label);
			if (level != null)
				size += CodedOutputByteBufferNano.computeInt32Size(7, level);
			return size;
		}

		public Event readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						if (this.info == null)
							this.info = new Wrapper2();
						reader.readMessage(this.info);
						break;
					case 0x12 :
						payload = reader.readBytes();
						break;
					case 0x1a :
						if (this.token == null)
							this.token = new Token();
						reader.readMessage(this.token);
						break;
					// 0x20 and 0x28 are fields 4 and 5 as varints, both read as 64-bit values.
					case 0x20 :
						createdAt = reader.readInt64();
						break;
					case 0x28 :
						updatedAt = reader.readInt64();
						break;
					// 0x32 is (6 << 3) | 2 = 50 for the string; 0x38 below is (7 << 3) | 0 = 56.
					case 0x32 :
						label = reader.readString();
						break;
					case 0x38 :
						level = reader.readInt32();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Pairs a Choice key in field 1 with a Level value in field 2; the element type of
	 * Items.entries.
	 */
	final class Item extends ExtendableMessageNano<Item> {
		private static volatile Item[] cachedEmpty;

		public Choice key;
		public Level value;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Items.clear.
		 */
		public static Item[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Item[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Item() {
			clear();
		}

		public Item clear() {
			key = null;
			value = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Both fields are nested messages, so each adds its tag, length varint and body.
			if (key != null)
				writer.writeMessage(1, key);
			if (value != null)
				writer.writeMessage(2, value);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (key != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, key);
			if (value != null)
				size += CodedOutputByteBufferNano.computeMessageSize(2, value);
			return size;
		}

		public Item readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// Both fields merge into existing instances. The Choice mode check and the
					// Level range check run inside their own readFrom, so values they reject are
					// kept as unknown data of those nested messages, not of this Item.
					case 0xa :
						if (this.key == null)
							this.key = new Choice();
						reader.readMessage(this.key);
						break;
					case 0x12 :
						if (this.value == null)
							this.value = new Level();
						reader.readMessage(this.value);
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer kind in field 1 and bytes in field 2, the same layout as Key. Header and Event
	 * hold it as token.
	 */
	final class Token extends ExtendableMessageNano<Token> {
		public Integer kind;
		public byte[] data;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Token() {
			clear();
		}

		public Token clear() {
			kind = null;
			data = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Written as field 1 varint, then field 2 length-delimited.
			if (kind != null)
				writer.writeInt32(1, kind);
			if (data != null)
				writer.writeBytes(2, data);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (kind != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, kind);
			if (data != null)
				size += CodedOutputByteBufferNano.computeBytesSize(2, data);
			return size;
		}

		public Token readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0x8 is field 1 varint and 0x12 is field 2 length-delimited; later
					// occurrences replace earlier ones.
					case 0x8 :
						kind = reader.readInt32();
						break;
					case 0x12 :
						data = reader.readBytes();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Holds six optional nested messages in fields 1 to 6; writing and sizing visit only the
	 * non-null ones.
	 */
	final class Payload extends ExtendableMessageNano<Payload> {
		public Event event;
		public Session session;
		public Variants options;
		public Bundles bundles;
		public Records records;
		public Settings2 settings;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Payload() {
			clear();
		}

		public Payload clear() {
			event = null;
			session = null;
			options = null;
			bundles = null;
			records = null;
			settings = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each nested message is written with a length prefix taken from the size computed in
			// this pass, so sizing must precede writing on an unchanged object.
			if (event != null)
				writer.writeMessage(1, event);
			if (session != null)
				writer.writeMessage(2, session);
			if (options != null)
				writer.writeMessage(3, options);
			if (bundles != null)
				writer.writeMessage(4, bundles);
			if (records != null)
				writer.writeMessage(5, records);
			if (settings != null)
				writer.writeMessage(6, settings);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Each present field adds its tag, a length varint and the nested size; a present but
			// empty Records contributes 2 bytes.
			if (event != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, event);
			if (session != null)
				size += CodedOutputByteBufferNano.computeMessageSize(2, session);
			if (options != null)
				size += CodedOutputByteBufferNano.computeMessageSize(3, options);
			if (bundles != null)
				size += CodedOutputByteBufferNano.computeMessageSize(4, bundles);
			if (records != null)
				size += CodedOutputByteBufferNano.computeMessageSize(5, records);
			if (settings != null)
				size += CodedOutputByteBufferNano.computeMessageSize(6, settings);
			return size;
		}

		public Payload readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// Tags 0xa to 0x32 step by 8: fields 1 to 6, all wire type 2. Each branch
					// merges into an existing instance, so repeated occurrences combine.
					case 0xa :
						if (this.event == null)
							this.event = new Event();
						reader.readMessage(this.event);
						break;
					case 0x12 :
						if (this.session == null)
							this.session = new Session();
						reader.readMessage(this.session);
						break;
					case 0x1a :
						if (this.options == null)
							this.options = new Variants();
						reader.readMessage(this.options);
						break;
					case 0x22 :
						if (this.bundles == null)
							this.bundles = new Bundles();
						reader.readMessage(this.bundles);
						break;
					case 0x2a :
						if (this.records == null)
							this.records = new Records();
						reader.readMessage(this.records);
						break;
					case 0x32 :
						if (this.settings == null)
							this.settings = new Settings2();
						reader.readMessage(this.settings);
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A single byte array in field 1. Envelope holds it as blob.
	 */
	final class Blob extends ExtendableMessageNano<Blob> {
		public byte[] data;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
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
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// null means absent; a zero-length array is written as tag plus a zero length.
			if (data != null)
				writer.writeBytes(1, data);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (data != null)
				size += CodedOutputByteBufferNano.computeBytesSize(1, data);
			return size;
		}

		public Blob readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0xa is field 1 length-delimited; a later occurrence replaces the array.
					case 0xa :
						data = reader.readBytes();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * Holds eight optional nested messages in fields 1 to 8, each written only when non-null.
	 */
	final class Envelope extends ExtendableMessageNano<Envelope> {
		public Header header;
		public Blob blob;
		public Records records;
		public Items items;
		public Empty empty;
		public Timestamp2 timestamp;
		public Flags flags;
		public Setting setting;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Envelope() {
			clear();
		}

		public Envelope clear() {
			header = null;
			blob = null;
			records = null;
			items = null;
			empty = null;
			timestamp = null;
			flags = null;
			setting = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (header != null)
				writer.writeMessage(1, header);
			if (blob != null)
				writer.writeMessage(2, blob);
			if (records != null)
				writer.writeMessage(3, records);
			if (items != null)
				writer.writeMessage(4, items);
			// An Empty with no unknown data is written as tag 0x2a plus a zero length, 2 bytes, so
			// its presence is carried by the tag alone.
			if (empty != null)
				writer.writeMessage(5, empty);
			if (timestamp != null)
				writer.writeMessage(6, timestamp);
			// Flags writes its values unpacked inside this length-delimited record.
			if (flags != null)
				writer.writeMessage(7, flags);
			if (setting != null)
				writer.writeMessage(8, setting);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (header != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, header);
			if (blob != null)
				size += CodedOutputByteBufferNano.computeMessageSize(2, blob);
			if (records != null)
				size += CodedOutputByteBufferNano.computeMessageSize(3, records);
			if (items != null)
				size += CodedOutputByteBufferNano.computeMessageSize(4, items);
			// For an Empty with no stored unknown data this term is 1 + 1 + 0 = 2.
			if (empty != null)
				size += CodedOutputByteBufferNano.computeMessageSize(5, empty);
			if (timestamp != null)
				size += CodedOutputByteBufferNano.computeMessageSize(6, timestamp);
			if (flags != null)
				size += CodedOutputByteBufferNano.computeMessageSize(7, flags);
			if (setting != null)
				size += CodedOutputByteBufferNano.computeMessageSize(8, setting);
			return size;
		}

		public Envelope readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// Tags 0xa to 0x42 step by 8: fields 1 to 8 as length-delimited messages, each
					// merged into any existing instance.
					case 0xa :
						if (this.header == null)
							this.header = new Header();
						reader.readMessage(this.header);
						break;
					case 0x12 :
						if (this.blob == null)
							this.blob = new Blob();
						reader.readMessage(this.blob);
						break;
					case 0x1a :
						if (this.records == null)
							this.records = new Records();
						reader.readMessage(this.records);
						break;
					case 0x22 :
						if (this.items == null)
							this.items = new Items();
						reader.readMessage(this.items);
						break;
					// Reading field 5 creates an Empty, so presence survives a read even though it
					// has no fields.
					case 0x2a :
						if (this.empty == null)
							this.empty = new Empty();
						reader.readMessage(this.empty);
						break;
					case 0x32 :
						if (this.timestamp == null)
							this.timestamp = new Timestamp2();
						reader.readMessage(this.timestamp);
						break;
					case 0x3a :
						if (this.flags == null)
							this.flags = new Flags();
						reader.readMessage(this.flags);
						break;
					// 0x42 is (8 << 3) | 2 = 66, the Setting message.
					case 0x42 :
						if (this.setting == null)
							this.setting = new Setting();
						reader.readMessage(this.setting);
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated Key list in field 1; the element type of Bundles.bundles.
	 */
	final class Bundle2 extends ExtendableMessageNano<Bundle2> {
		private static volatile Bundle2[] cachedEmpty;

		public Key[] sections;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Bundles.clear.
		 */
		public static Bundle2[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Bundle2[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Bundle2() {
			clear();
		}

		public Bundle2 clear() {
			// Resets sections to Key's shared empty array.
			sections = Key.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each non-null Key becomes its own field-1 record inside this Bundle2's body.
			if (sections != null && sections.length > 0) {
				for (int i = 0; i < sections.length; i++) {
					Key element = sections[i];
					if (element != null)
						writer.writeMessage(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (sections != null && sections.length > 0) {
				for (int i = 0; i < sections.length; i++) {
					Key element = sections[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
			return size;
		}

		public Bundle2 readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						// Counts the run of tag 0xa, (1 << 3) | 2, then appends that many Key
						// elements after the existing ones.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0xa);
						int len = sections == null ? 0 : sections.length;
						Key[] newArray = new Key[len + arraySize];
						if (len != 0)
							System.arraycopy(sections, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Key();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Key();
						reader.readMessage(newArray[len]);
						// Replaced only after every Key in the run has been read.
						sections = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated Bundle2 list in field 1. Payload holds it as bundles, giving two levels of
	 * repeated messages: Bundles, then Bundle2, then Key.
	 */
	final class Bundles extends ExtendableMessageNano<Bundles> {
		public Bundle2[] bundles;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Bundles() {
			clear();
		}

		public Bundles clear() {
			bundles = Bundle2.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each non-null Bundle2 is written as a separate field-1 record, with its own Key
			// records nested inside.
			if (bundles != null && bundles.length > 0) {
				for (int i = 0; i < bundles.length; i++) {
					Bundle2 element = bundles[i];
					if (element != null)
						writer.writeMessage(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (bundles != null && bundles.length > 0) {
				for (int i = 0; i < bundles.length; i++) {
					Bundle2 element = bundles[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
			return size;
		}

		public Bundles readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						// The same run-and-append scheme as the other repeated message fields,
						// keyed on tag 0xa.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0xa);
						int len = bundles == null ? 0 : bundles.length;
						Bundle2[] newArray = new Bundle2[len + arraySize];
						if (len != 0)
							System.arraycopy(bundles, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Bundle2();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Bundle2();
						reader.readMessage(newArray[len]);
						bundles = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A Key in field 1 and a mode that the reader accepts only as 1 or 2 in field 2. Variants
	 * holds an array of these, and Item uses one as key.
	 */
	final class Choice extends ExtendableMessageNano<Choice> {
		private static volatile Choice[] cachedEmpty;

		public Key key;
		public Integer mode;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Variants.clear.
		 */
		public static Choice[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Choice[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Choice() {
			clear();
		}

		public Choice clear() {
			key = null;
			mode = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (key != null)
				writer.writeMessage(1, key);
			// mode is written as set; the accept list applies only when parsing.
			if (mode != null)
				writer.writeInt32(2, mode);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (key != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, key);
			if (mode != null)
				size += CodedOutputByteBufferNano.computeInt32Size(2, mode);
			return size;
		}

		public Choice readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0xa is field 1 length-delimited, merged into any existing Key.
					case 0xa :
						if (this.key == null)
							this.key = new Key();
						reader.readMessage(this.key);
						break;
					case 0x10 :
						// 0x10 is field 2 varint. Rejected values go to unknown data and
						// super.writeTo writes them back after the known fields, so they survive a
						// read and write round trip even though mode stays unset.
						int initialPos = reader.getPosition();
						int value = reader.readInt32();
						switch (value) {
							case 1 :
							case 2 :
								mode = value;
								break;
							default :
								// Unrecognized values are kept as an unknown field.
								reader.rewindToPosition(initialPos);
								storeUnknownField(reader, tag);
								break;
						}
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated int32 in field 1 whose reader accepts only the value 1, in unpacked form (tag
	 * 0x8) or packed form (tag 0xa). Envelope holds it as flags.
	 */
	final class Flags extends ExtendableMessageNano<Flags> {
		/**
		 * A primitive array, so clear uses the library's shared empty int array instead of a
		 * per-class helper.
		 */
		public int[] values;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Flags() {
			clear();
		}

		public Flags clear() {
			values = WireFormatNano.EMPTY_INT_ARRAY;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Written unpacked, one tag per value, whichever form was read. There is no element
			// null check because an int cannot be null.
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					int element = values[i];
					writer.writeInt32(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (values != null && values.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < values.length; i++) {
					int element = values[i];
					// Only the varint bytes are summed here; the tag bytes are added below.
					dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
				}
				size += dataSize;
				// Each value carries the one-byte tag 0x8, so tag overhead is one byte per
				// element: values {1, 1} give 2 data bytes plus 2 tag bytes, 4 in all.
				size += 1 * values.length;
			}
			return size;
		}

		public Flags readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 : {
						// Counts the run of consecutive 0x8 tags to size a scratch array; rejected
						// values leave unused slots at its end.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0x8);
						int[] newArray = new int[arraySize];
						int count = 0;
						for (int i = 0; i < arraySize; i++) {
							// The loop's readTag already consumed the first tag; each later
							// element needs its own tag consumed first.
							if (i != 0) {
								reader.readTag();
							}
							int initialPos = reader.getPosition();
							int value = reader.readInt32();
							// Only 1 is accepted: a run of 1, 5, 1 gives count 2, with 5 stored as
							// unknown data under tag 8.
							switch (value) {
								case 1 :
									newArray[count++] = value;
									break;
								default :
									reader.rewindToPosition(initialPos);
									storeUnknownField(reader, tag);
									break;
							}
						}
						// With count 0 the field is left untouched, and only the unknown data
						// grows.
						if (count != 0) {
							int len = values == null ? 0 : values.length;
							// If nothing was held before and every value was accepted, the scratch
							// array is used as is. Otherwise a new array of exactly len + count is
							// built, so no unused slots remain: one earlier value and count 2 give
							// length 3.
							if (len == 0 && count == newArray.length) {
								values = newArray;
							} else {
								int[] result = new int[len + count];
								if (len != 0) {
									System.arraycopy(values, 0, result, 0, len);
								}
								System.arraycopy(newArray, 0, result, len, count);
								values = result;
							}
						}
						break;
					}
					case 0xa : {
						// Packed encoding: count the accepted values first, then read them.
						int length = reader.readRawVarint32();
						// limit is kept so that the same reader.popLimit(limit) call closes this field on
						// both paths, whether or not any value was accepted.
						int limit = reader.pushLimit(length);
						int count = 0;
						int startPos = reader.getPosition();
						// First pass: readInt32 consumes every varint up to the limit, and only
						// accepted values are counted.
						while (reader.getBytesUntilLimit() > 0) {
							switch (reader.readInt32()) {
								case 1 :
									count++;
									break;
							}
						}
						if (count != 0) {
							// Rewinds to the start of the payload for the second pass; the limit
							// pushed above still bounds it.
							reader.rewindToPosition(startPos);
							int len = values == null ? 0 : values.length;
							// Sized exactly from the count, so the second pass fills it with no
							// slack: 2 held values and a payload of 1, 3, 1 give length 4.
							int[] newArray2 = new int[len + count];
							if (len != 0) {
								System.arraycopy(values, 0, newArray2, 0, len);
							}
							while (reader.getBytesUntilLimit() > 0) {
								int initialPos = reader.getPosition();
								int value = reader.readInt32();
								switch (value) {
									case 1 :
										newArray2[len++] = value;
										break;
									default :
										reader.rewindToPosition(initialPos);
										// Rejected packed values are stored under tag 8, the
										// unpacked form of field 1, so each is written back later
										// as a single varint field.
										storeUnknownField(reader, 8);
										break;
								}
							}
							values = newArray2;
						}
						reader.popLimit(limit);
						break;
					}
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A Key in field 1, booleans in fields 2 and 6, an int64 expiry in field 3 and bytes in field
	 * 4; the element type of Records. No field 5 is read or written here.
	 */
	final class Record extends ExtendableMessageNano<Record> {
		private static volatile Record[] cachedEmpty;

		public Key key;
		public Boolean flag;
		public Long expiry;
		public Boolean ready;
		public byte[] payload;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		/**
		 * The same lazy shared empty array as Label.emptyArray, used by Records.clear.
		 */
		public static Record[] emptyArray() {
			if (cachedEmpty == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (cachedEmpty == null) {
						cachedEmpty = new Record[0];
					}
				}
			}
			return cachedEmpty;
		}

		public Record() {
			clear();
		}

		public Record clear() {
			key = null;
			flag = null;
			expiry = null;
			ready = null;
			payload = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			if (key != null)
				writer.writeMessage(1, key);
			if (flag != null)
				writer.writeBool(2, flag);
			if (expiry != null)
				writer.writeInt64(3, expiry);
			// payload goes out before ready because writeTo follows field number, 4 then 6, not
			// declaration order.
			if (payload != null)
				writer.writeBytes(4, payload);
			if (ready != null)
				writer.writeBool(6, ready);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (key != null)
				size += CodedOutputByteBufferNano.computeMessageSize(1, key);
			if (flag != null)
				size += CodedOutputByteBufferNano.computeBoolSize(2, flag);
			if (expiry != null)
				size += CodedOutputByteBufferNano.computeInt64Size(3, expiry);
			if (payload != null)
				size += CodedOutputByteBufferNano.computeBytesSize(4, payload);
			// Sized as field 6 to match writeTo; both tags still fit in one byte.
			if (ready != null)
				size += CodedOutputByteBufferNano.computeBoolSize(6, ready);
			return size;
		}

		public Record readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					// 0xa is field 1 length-delimited, merged into any existing Key.
					case 0xa :
						if (this.key == null)
							this.key = new Key();
						reader.readMessage(this.key);
						break;
					case 0x10 :
						flag = reader.readBool();
						break;
					// 0x18 is (3 << 3) | 0, the int64 expiry; 0x22 below is (4 << 3) | 2 for the
					// bytes.
					case 0x18 :
						expiry = reader.readInt64();
						break;
					case 0x22 :
						payload = reader.readBytes();
						break;
					// 0x30 is (6 << 3) | 0 = 48. A field-5 tag falls to the default branch and is
					// kept as unknown data.
					case 0x30 :
						ready = reader.readBool();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated Record list in field 1. Envelope and Payload each hold one as records.
	 */
	final class Records extends ExtendableMessageNano<Records> {
		public Record[] records;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Records() {
			clear();
		}

		public Records clear() {
			// Resets records to Record's shared empty array.
			records = Record.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each non-null Record is written as a separate field-1 record.
			if (records != null && records.length > 0) {
				for (int i = 0; i < records.length; i++) {
					Record element = records[i];
					if (element != null)
						writer.writeMessage(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (records != null && records.length > 0) {
				for (int i = 0; i < records.length; i++) {
					Record element = records[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
			return size;
		}

		public Records readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						// The same run-and-append scheme keyed on tag 0xa; earlier records are
						// kept and new ones added after them.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0xa);
						int len = records == null ? 0 : records.length;
						Record[] newArray = new Record[len + arraySize];
						if (len != 0)
							System.arraycopy(records, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Record();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Record();
						reader.readMessage(newArray[len]);
						records = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * An integer type that the reader accepts only as 1 or 10000, and a string name. Envelope
	 * holds it as setting.
	 */
	final class Setting extends ExtendableMessageNano<Setting> {
		public Integer type;
		public String name;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Setting() {
			clear();
		}

		public Setting clear() {
			type = null;
			name = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// type is written as set; the accept list applies only when parsing.
			if (type != null)
				writer.writeInt32(1, type);
			if (name != null)
				writer.writeString(2, name);
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (type != null)
				size += CodedOutputByteBufferNano.computeInt32Size(1, type);
			if (name != null)
				size += CodedOutputByteBufferNano.computeStringSize(2, name);
			return size;
		}

		public Setting readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0x8 :
						// 10000 takes a two-byte varint, so rewinding to the saved position is
						// what lets a rejected value be re-read whole, however many bytes it took.
						int initialPos = reader.getPosition();
						int value = reader.readInt32();
						switch (value) {
							case 1 :
							case 10000 :
								type = value;
								break;
							default :
								// Unrecognized values are kept as an unknown field.
								reader.rewindToPosition(initialPos);
								storeUnknownField(reader, tag);
								break;
						}
						break;
					// 0x12 is field 2 length-delimited, the name string.
					case 0x12 :
						name = reader.readString();
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A repeated Item list in field 1. Envelope holds it as items.
	 */
	final class Items extends ExtendableMessageNano<Items> {
		public Item[] entries;

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Items() {
			clear();
		}

		public Items clear() {
			// Resets entries to Item's shared empty array.
			entries = Item.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano writer) throws IOException {
			// Each non-null Item is written as a separate field-1 record.
			if (entries != null && entries.length > 0) {
				for (int i = 0; i < entries.length; i++) {
					Item element = entries[i];
					if (element != null)
						writer.writeMessage(1, element);
				}
			}
			super.writeTo(writer);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (entries != null && entries.length > 0) {
				for (int i = 0; i < entries.length; i++) {
					Item element = entries[i];
					if (element != null)
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
			return size;
		}

		public Items readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					case 0xa :
						// The same run-and-append scheme keyed on tag 0xa, adding Item elements
						// after any already held.
						int arraySize = WireFormatNano.getRepeatedFieldArrayLength(reader, 0xa);
						int len = entries == null ? 0 : entries.length;
						Item[] newArray = new Item[len + arraySize];
						if (len != 0)
							System.arraycopy(entries, 0, newArray, 0, len);
						for (; len < newArray.length - 1; len++) {
							newArray[len] = new Item();
							reader.readMessage(newArray[len]);
							reader.readTag();
						}
						newArray[len] = new Item();
						reader.readMessage(newArray[len]);
						entries = newArray;
						break;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}

	/**
	 * A message with no fields. It inherits writeTo and computeSerializedSize from the base class,
	 * so only stored unknown data is ever written, and an instance with none has size 0.
	 */
	final class Empty extends ExtendableMessageNano<Empty> {
		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano reader) throws IOException {
			return readFrom(reader);
		}

		public Empty() {
			clear();
		}

		public Empty clear() {
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		/**
		 * Every nonzero tag goes to unknown-field storage; the loop ends at tag 0 or when
		 * storeUnknownField returns false.
		 */
		public Empty readFrom(CodedInputByteBufferNano reader) throws IOException {
			for (;;) {
				int tag = reader.readTag();
				switch (tag) {
					case 0 :
						return this;
					default :
						if (super.storeUnknownField(reader, tag))
							continue;
						return this;
				}
			}
		}
	}
}
