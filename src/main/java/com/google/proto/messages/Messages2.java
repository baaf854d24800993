/*
 * Defines protocol buffer nano message classes that serialize to and parse from the wire format,
 * all nested under one interface. Envelope is the top message: it holds a Timing, a Bundle2, five
 * Settings2 slots and an ItemList, and Timing in turn holds a Payload, so parsing and writing
 * descend through that tree. Every class follows the same contract: clear() resets all fields and
 * the cached size, and writeTo and computeSerializedSize must agree on which fields are present
 * and in what order. mergeFrom reads tags until the end of input, overwriting scalars, merging
 * into nested messages and appending to repeated fields. Fields a class does not recognise are
 * kept by the base class and written back after the known ones.
 */
package com.google.proto.messages;

import com.google.proto.messages.model.common.Core.Bookmark;
import com.google.proto.messages.model.common.Core.Header;
import com.google.proto.messages.model.common.Core.Token;
import com.google.proto.messages.model.common.Messages.Auth;
import com.google.proto.messages.model.common.Messages.Choice;
import com.google.proto.messages.model.common.Messages.ExtraInfo;
import com.google.proto.messages.model.common.Messages.Key;
import com.google.proto.messages.model.common.Messages.Label;
import com.google.proto.messages.model.common.Messages.Record;
import com.google.proto.messages.model.common.Messages.Session;
import com.google.proto.messages.model.common.Messages.Stat;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Acts only as a namespace for the nested message classes and declares no methods of its own.
 */
public interface Messages2 {
	/**
	 * Top-level message whose fields map one-to-one onto field numbers 1 to 15 in declaration
	 * order; a null field means absent and is neither written nor counted in the size.
	 */
	public static final class Envelope extends ExtendableMessageNano<Envelope> {

		public Header header;

		public byte[] body;

		public byte[] checksum;

		/**
		 * Boxed so that null can mean not set; a non-null false is still written as its own field.
		 */
		public Boolean enabled;

		/**
		 * Encoded as an int64 varint, so a negative value always takes ten bytes on the wire plus
		 * the tag byte.
		 */
		public Long timestamp;

		public Boolean verified;

		public Timing timing;

		public Bundle2 bundle;

		/**
		 * The five Settings2 fields share one type and differ only by field number, 9 through 13,
		 * so each is parsed and written independently.
		 */
		public Settings2 first;

		public Settings2 second;

		public Settings2 third;

		public Settings2 fourth;

		public Settings2 fifth;

		public Token token;

		public ItemList items;

		/**
		 * Nulls every field and sets cachedSize to -1, which marks the serialized size as not yet
		 * computed so the next size query recomputes it; the constructor relies on this to start
		 * from an empty message.
		 */
		public Envelope clear() {
			header = null;
			body = null;
			checksum = null;
			enabled = null;
			timestamp = null;
			verified = null;
			timing = null;
			bundle = null;
			first = null;
			second = null;
			third = null;
			fourth = null;
			fifth = null;
			token = null;
			items = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public Envelope() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (header != null) {
				output.writeMessage(1, header);
			}
			if (body != null) {
				output.writeBytes(2, body);
			}
			if (checksum != null) {
				output.writeBytes(3, checksum);
			}
			if (enabled != null) {
				// Unboxes the Boolean, which is only reached after the null check above.
				output.writeBool(4, enabled);
			}
			if (timestamp != null) {
				output.writeInt64(5, timestamp);
			}
			if (verified != null) {
				output.writeBool(6, verified);
			}
			if (timing != null) {
				output.writeMessage(7, timing);
			}
			if (bundle != null) {
				output.writeMessage(8, bundle);
			}
			if (first != null) {
				output.writeMessage(9, first);
			}
			if (second != null) {
				output.writeMessage(10, second);
			}
			if (third != null) {
				output.writeMessage(11, third);
			}
			if (fourth != null) {
				output.writeMessage(12, fourth);
			}
			if (fifth != null) {
				output.writeMessage(13, fifth);
			}
			if (token != null) {
				output.writeMessage(14, token);
			}
			if (items != null) {
				output.writeMessage(15, items);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			// Starts from the byte count of preserved unknown fields and adds each present field's
			// tag plus payload bytes; the total must equal exactly what writeTo emits.
			int size = super.computeSerializedSize();
			if (header != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(1, header);
			}
			if (body != null) {
				size += CodedOutputByteBufferNano.computeBytesSize(2, body);
			}
			if (checksum != null) {
				size += CodedOutputByteBufferNano.computeBytesSize(3, checksum);
			}
			if (enabled != null) {
				size += CodedOutputByteBufferNano.computeBoolSize(4, enabled);
			}
			if (timestamp != null) {
				size += CodedOutputByteBufferNano.computeInt64Size(5, timestamp);
			}
			if (verified != null) {
				size += CodedOutputByteBufferNano.computeBoolSize(6, verified);
			}
			if (timing != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(7, timing);
			}
			if (bundle != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(8, bundle);
			}
			if (first != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(9, first);
			}
			if (second != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(10, second);
			}
			if (third != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(11, third);
			}
			if (fourth != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(12, fourth);
			}
			if (fifth != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(13, fifth);
			}
			if (token != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(14, token);
			}
			if (items != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(15, items);
			}
			return size;
		}

		@Override
		public Envelope mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				int tag = input.readTag();
				switch (tag) {
					// readTag returns 0 at the end of the input, which ends the merge normally.
					case 0:
						return this;
					default:
						// Unrecognised tags are stored for re-serialization; storeUnknownField
						// returns false on an end-group tag, which also ends this message.
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					case 10:
						// An existing nested message is reused so that a second occurrence of
						// field 1 merges into it instead of replacing it.
						if (header == null) {
							header = new Header();
						}
						input.readMessage(header);
						break;
					case 18:
						// Bytes and scalar fields are replaced outright when the same tag appears
						// again, so the last value in the input wins.
						body = input.readBytes();
						break;
					case 26:
						checksum = input.readBytes();
						break;
					case 32:
						enabled = input.readBool();
						break;
					case 40:
						timestamp = input.readInt64();
						break;
					case 48:
						verified = input.readBool();
						break;
					case 58:
						if (timing == null) {
							timing = new Timing();
						}
						input.readMessage(timing);
						break;
					case 66:
						if (bundle == null) {
							bundle = new Bundle2();
						}
						input.readMessage(bundle);
						break;
					case 74:
						if (first == null) {
							first = new Settings2();
						}
						input.readMessage(first);
						break;
					case 82:
						if (second == null) {
							second = new Settings2();
						}
						input.readMessage(second);
						break;
					case 90:
						if (third == null) {
							third = new Settings2();
						}
						input.readMessage(third);
						break;
					case 98:
						if (fourth == null) {
							fourth = new Settings2();
						}
						input.readMessage(fourth);
						break;
					case 106:
						if (fifth == null) {
							fifth = new Settings2();
						}
						input.readMessage(fifth);
						break;
					case 114:
						if (token == null) {
							token = new Token();
						}
						input.readMessage(token);
						break;
					case 122:
						if (items == null) {
							items = new ItemList();
						}
						input.readMessage(items);
						break;
				}
			}
		}
	}

	/**
	 * Wraps a repeated list of Label messages under field 1 and is carried by Envelope as field
	 * 15.
	 */
	public static final class ItemList extends ExtendableMessageNano<ItemList> {

		public Label[] entries;

		public ItemList clear() {
			// Starts from an empty array rather than null so mergeFrom can append to it; writeTo
			// still tolerates a null array.
			entries = Label.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public ItemList() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (entries != null && entries.length > 0) {
				// Null slots are skipped, so the number of elements written can be smaller than
				// entries.length.
				for (int i = 0; i < entries.length; i++) {
					Label element = entries[i];
					if (element != null) {
						output.writeMessage(1, element);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (entries != null && entries.length > 0) {
				for (int i = 0; i < entries.length; i++) {
					Label element = entries[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
					}
				}
			}
			return size;
		}

		@Override
		public ItemList mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default:
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					case 10:
						// Counts how many consecutive field-1 elements follow, including the
						// current one, without consuming them, so the array grows once per run
						// rather than once per element.
						int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
						int length = entries == null ? 0 : entries.length;
						// New elements go after any already present: with 2 existing entries and a
						// run of 3, the new array has 5 slots and indices 2, 3 and 4 are filled.
						Label[] newEntries = new Label[length + arrayLength];
						if (length != 0) {
							System.arraycopy(entries, 0, newEntries, 0, length);
						}
						// Stops one short of the end; the last element is read below without
						// consuming a tag, leaving the tag after the run for the outer loop's
						// readTag.
						while (length < newEntries.length - 1) {
							newEntries[length] = new Label();
							input.readMessage(newEntries[length]);
							// consume the tag of the next repeated element
							input.readTag();
							length++;
						}
						newEntries[length] = new Label();
						input.readMessage(newEntries[length]);
						entries = newEntries;
						break;
				}
			}
		}
	}

	/**
	 * Holds an int32 code, two int64 times and a nested Payload under field 4; Envelope carries it
	 * as field 7.
	 */
	public static final class Timing extends ExtendableMessageNano<Timing> {

		public Integer code;

		public Long startTime;

		public Long endTime;

		public Payload payload;

		public Timing clear() {
			code = null;
			startTime = null;
			endTime = null;
			payload = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public Timing() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (code != null) {
				// An int32 varint sign-extends negative values, so a negative code also takes ten
				// bytes.
				output.writeInt32(1, code);
			}
			if (startTime != null) {
				output.writeInt64(2, startTime);
			}
			if (endTime != null) {
				output.writeInt64(3, endTime);
			}
			if (payload != null) {
				output.writeMessage(4, payload);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (code != null) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, code);
			}
			if (startTime != null) {
				size += CodedOutputByteBufferNano.computeInt64Size(2, startTime);
			}
			if (endTime != null) {
				size += CodedOutputByteBufferNano.computeInt64Size(3, endTime);
			}
			if (payload != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(4, payload);
			}
			return size;
		}

		@Override
		public Timing mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				// Tags 8, 16 and 24 are fields 1 to 3 as varints; 34 is field 4 as a
				// length-delimited message.
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default:
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					case 8:
						code = input.readInt32();
						break;
					case 16:
						startTime = input.readInt64();
						break;
					case 24:
						endTime = input.readInt64();
						break;
					case 34:
						// Reused if already present so that a second payload occurrence merges
						// into the first.
						if (payload == null) {
							payload = new Payload();
						}
						input.readMessage(payload);
						break;
				}
			}
		}
	}

	/**
	 * Four optional fields, the last a nested Bookmark; Envelope holds five independent instances
	 * of this class.
	 */
	public static final class Settings2 extends ExtendableMessageNano<Settings2> {

		public Integer kind;

		public Integer limit;

		public Boolean enabled;

		public Bookmark meta;

		/**
		 * Nulls every field and invalidates the cached size, the same reset the constructor
		 * performs.
		 */
		public Settings2 clear() {
			kind = null;
			limit = null;
			enabled = null;
			meta = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public Settings2() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (kind != null) {
				output.writeInt32(1, kind);
			}
			if (limit != null) {
				output.writeInt32(2, limit);
			}
			if (enabled != null) {
				output.writeBool(3, enabled);
			}
			// The nested Bookmark is written length-prefixed under field 4, using its own computed
			// size.
			if (meta != null) {
				output.writeMessage(4, meta);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (kind != null) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, kind);
			}
			if (limit != null) {
				size += CodedOutputByteBufferNano.computeInt32Size(2, limit);
			}
			if (enabled != null) {
				size += CodedOutputByteBufferNano.computeBoolSize(3, enabled);
			}
			if (meta != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(4, meta);
			}
			return size;
		}

		@Override
		public Settings2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default:
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					// kind, limit and enabled are fields 1 to 3 as varints, tags 8, 16 and 24;
					// repeated tags overwrite earlier values.
					case 8:
						kind = input.readInt32();
						break;
					case 16:
						limit = input.readInt32();
						break;
					case 24:
						enabled = input.readBool();
						break;
					case 34:
						// Reused if present so repeated field-4 occurrences merge into one
						// Bookmark.
						if (meta == null) {
							meta = new Bookmark();
						}
						input.readMessage(meta);
						break;
				}
			}
		}
	}

	/**
	 * Two repeated message lists on either side of a single optional Auth; Envelope carries it as
	 * field 8.
	 */
	public static final class Bundle2 extends ExtendableMessageNano<Bundle2> {

		public Key[] routes;

		public Auth auth;

		public Choice[] hints;

		public Bundle2 clear() {
			// Both repeated fields start empty and each is appended to independently during
			// merging.
			routes = Key.emptyArray();
			auth = null;
			hints = Choice.emptyArray();
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public Bundle2() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// Writes routes, then auth, then hints by field number; on reading, input order only
			// affects the append order within each list.
			if (routes != null && routes.length > 0) {
				for (int i = 0; i < routes.length; i++) {
					Key element = routes[i];
					if (element != null) {
						output.writeMessage(1, element);
					}
				}
			}
			if (auth != null) {
				output.writeMessage(2, auth);
			}
			if (hints != null && hints.length > 0) {
				for (int i = 0; i < hints.length; i++) {
					Choice element = hints[i];
					if (element != null) {
						output.writeMessage(3, element);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (routes != null && routes.length > 0) {
				for (int i = 0; i < routes.length; i++) {
					Key element = routes[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
					}
				}
			}
			if (auth != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(2, auth);
			}
			if (hints != null && hints.length > 0) {
				for (int i = 0; i < hints.length; i++) {
					Choice element = hints[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(3, element);
					}
				}
			}
			return size;
		}

		@Override
		public Bundle2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default:
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					case 10:
						// Same one-growth-per-run scheme as ItemList: count the run of tag 10,
						// allocate existing plus run length, then fill from the old end.
						int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
						int length = routes == null ? 0 : routes.length;
						Key[] newRoutes = new Key[length + arrayLength];
						if (length != 0) {
							System.arraycopy(routes, 0, newRoutes, 0, length);
						}
						while (length < newRoutes.length - 1) {
							newRoutes[length] = new Key();
							input.readMessage(newRoutes[length]);
							// consume the tag of the next repeated element
							input.readTag();
							length++;
						}
						newRoutes[length] = new Key();
						input.readMessage(newRoutes[length]);
						routes = newRoutes;
						break;
					case 18:
						if (auth == null) {
							auth = new Auth();
						}
						input.readMessage(auth);
						break;
					case 26:
						// Field 3 length-delimited gives tag 3*8+2 = 26; the locals use distinct
						// names because all cases of one switch share a single scope.
						int hintsArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
						int hintsLength = hints == null ? 0 : hints.length;
						Choice[] newHints = new Choice[hintsLength + hintsArrayLength];
						if (hintsLength != 0) {
							System.arraycopy(hints, 0, newHints, 0, hintsLength);
						}
						// Reads all but the last hint with a tag consumed after each; the final
						// one is read below so the tag following the run stays for the outer loop.
						while (hintsLength < newHints.length - 1) {
							newHints[hintsLength] = new Choice();
							input.readMessage(newHints[hintsLength]);
							// consume the tag of the next repeated element
							input.readTag();
							hintsLength++;
						}
						newHints[hintsLength] = new Choice();
						input.readMessage(newHints[hintsLength]);
						hints = newHints;
						break;
				}
			}
		}
	}

	/**
	 * Four repeated message lists followed by two optional nested messages; Timing carries it as
	 * field 4.
	 */
	public static final class Payload extends ExtendableMessageNano<Payload> {

		/**
		 * routes and extraRoutes share the Key type but are distinct fields 1 and 2, kept in
		 * separate arrays and never mixed.
		 */
		public Key[] routes;

		public Key[] extraRoutes;

		public Record[] tags;

		public Stat[] stats;

		public Session geo;

		public ExtraInfo ext;

		public Payload clear() {
			// All four repeated fields restart as empty arrays, so merging after clear() appends
			// from index 0.
			routes = Key.emptyArray();
			extraRoutes = Key.emptyArray();
			tags = Record.emptyArray();
			stats = Stat.emptyArray();
			geo = null;
			ext = null;
			unknownFieldData = null;
			cachedSize = -1;
			return this;
		}

		public Payload() {
			clear();
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// Each repeated list is written one element per tag occurrence, in field order 1 to 4,
			// with null slots skipped.
			if (routes != null && routes.length > 0) {
				for (int i = 0; i < routes.length; i++) {
					Key element = routes[i];
					if (element != null) {
						output.writeMessage(1, element);
					}
				}
			}
			if (extraRoutes != null && extraRoutes.length > 0) {
				for (int i = 0; i < extraRoutes.length; i++) {
					Key element = extraRoutes[i];
					if (element != null) {
						output.writeMessage(2, element);
					}
				}
			}
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					Record element = tags[i];
					if (element != null) {
						output.writeMessage(3, element);
					}
				}
			}
			if (stats != null && stats.length > 0) {
				for (int i = 0; i < stats.length; i++) {
					Stat element = stats[i];
					if (element != null) {
						output.writeMessage(4, element);
					}
				}
			}
			if (geo != null) {
				output.writeMessage(5, geo);
			}
			if (ext != null) {
				output.writeMessage(6, ext);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Each element adds its own tag and length prefix, so two elements of the same field
			// count the tag twice.
			if (routes != null && routes.length > 0) {
				for (int i = 0; i < routes.length; i++) {
					Key element = routes[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(1, element);
					}
				}
			}
			if (extraRoutes != null && extraRoutes.length > 0) {
				for (int i = 0; i < extraRoutes.length; i++) {
					Key element = extraRoutes[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(2, element);
					}
				}
			}
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					Record element = tags[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(3, element);
					}
				}
			}
			if (stats != null && stats.length > 0) {
				for (int i = 0; i < stats.length; i++) {
					Stat element = stats[i];
					if (element != null) {
						size += CodedOutputByteBufferNano.computeMessageSize(4, element);
					}
				}
			}
			if (geo != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(5, geo);
			}
			if (ext != null) {
				size += CodedOutputByteBufferNano.computeMessageSize(6, ext);
			}
			return size;
		}

		@Override
		public Payload mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true){
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default:
						if (!super.storeUnknownField(input, tag)) {
							return this;
						}
						break;
					case 10:
						// A run counts only consecutive tag-10 elements; if routes and extraRoutes
						// alternate in the input, each element forms a run of one and the array
						// grows by one each time.
						int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
						int length = routes == null ? 0 : routes.length;
						Key[] newRoutes = new Key[length + arrayLength];
						if (length != 0) {
							System.arraycopy(routes, 0, newRoutes, 0, length);
						}
						while (length < newRoutes.length - 1) {
							newRoutes[length] = new Key();
							input.readMessage(newRoutes[length]);
							// consume the tag of the next repeated element
							input.readTag();
							length++;
						}
						newRoutes[length] = new Key();
						input.readMessage(newRoutes[length]);
						routes = newRoutes;
						break;
					case 18:
						// Field 2 length-delimited is tag 2*8+2 = 18, handled with the same count,
						// copy and fill steps as routes.
						int extraRoutesArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
						int extraRoutesLength = extraRoutes == null ? 0 : extraRoutes.length;
						Key[] newExtraRoutes = new Key[extraRoutesLength + extraRoutesArrayLength];
						if (extraRoutesLength != 0) {
							System.arraycopy(extraRoutes, 0, newExtraRoutes, 0, extraRoutesLength);
						}
						while (extraRoutesLength < newExtraRoutes.length - 1) {
							newExtraRoutes[extraRoutesLength] = new Key();
							input.readMessage(newExtraRoutes[extraRoutesLength]);
							// consume the tag of the next repeated element
							input.readTag();
							extraRoutesLength++;
						}
						newExtraRoutes[extraRoutesLength] = new Key();
						input.readMessage(newExtraRoutes[extraRoutesLength]);
						extraRoutes = newExtraRoutes;
						break;
					case 26:
						// Tags are field 3 with wire type 2, giving 26; Record elements are
						// appended after any already held.
						int tagsArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
						int tagsLength = tags == null ? 0 : tags.length;
						Record[] newTags = new Record[tagsLength + tagsArrayLength];
						if (tagsLength != 0) {
							System.arraycopy(tags, 0, newTags, 0, tagsLength);
						}
						while (tagsLength < newTags.length - 1) {
							newTags[tagsLength] = new Record();
							input.readMessage(newTags[tagsLength]);
							// consume the tag of the next repeated element
							input.readTag();
							tagsLength++;
						}
						newTags[tagsLength] = new Record();
						input.readMessage(newTags[tagsLength]);
						tags = newTags;
						break;
					case 34:
						// Stats are field 4 length-delimited, tag 4*8+2 = 34, appended after
						// existing stats.
						int statsArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
						int statsLength = stats == null ? 0 : stats.length;
						Stat[] newStats = new Stat[statsLength + statsArrayLength];
						if (statsLength != 0) {
							System.arraycopy(stats, 0, newStats, 0, statsLength);
						}
						while (statsLength < newStats.length - 1) {
							newStats[statsLength] = new Stat();
							input.readMessage(newStats[statsLength]);
							// consume the tag of the next repeated element
							input.readTag();
							statsLength++;
						}
						newStats[statsLength] = new Stat();
						input.readMessage(newStats[statsLength]);
						stats = newStats;
						break;
					case 42:
						// geo is field 5 (tag 42); an existing instance is reused so repeated
						// occurrences merge.
						if (geo == null) {
							geo = new Session();
						}
						input.readMessage(geo);
						break;
					case 50:
						// ext is field 6 (tag 50) and merges the same way as geo.
						if (ext == null) {
							ext = new ExtraInfo();
						}
						input.readMessage(ext);
						break;
				}
			}
		}
	}
}
