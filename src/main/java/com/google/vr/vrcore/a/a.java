package com.google.vr.vrcore.a;

import com.google.common.logging.nano.Vr;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public class a {

    /**
     * Field 1 is the string a and field 2 is the nested message b. A null field is left out of the
     * output.
     */
    public static final class a_2 extends ExtendableMessageNano<a_2> {
        public String a;
        public Vr.VREvent.SdkConfigurationParams b;

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return a(input);
        }

        public a_2() {
            a();
        }

        /**
         * Resets every field. A cachedSize of -1 marks the size as not yet computed.
         */
        public final a_2 a() {
            this.a = null;
            this.b = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.a != null) {
                output.writeString(1, this.a);
            }
            if (this.b != null) {
                output.writeMessage(2, this.b);
            }
            // Unknown fields kept while parsing are written after the known ones.
            super.writeTo(output);
        }

        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
            }
            if (this.b != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(2, this.b);
            }
            return size;
        }

        public final a_2 a(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is (field number << 3) | wire type. Tag 10 is 1<<3|2 (field 1,
                // length-delimited) and 18 is 2<<3|2 (field 2). Tag 0 ends the input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        this.a = input.readString();
                        continue;
                    case 18:
                        // A repeated field 2 merges into the existing object instead of replacing
                        // it.
                        if (this.b == null) {
                            this.b = new Vr.VREvent.SdkConfigurationParams();
                        }
                        input.readMessage(this.b);
                        continue;
                    default:
                        // Unknown tags are kept for re-serialization. Parsing stops when
                        // storeUnknownField returns false.
                        if (!super.storeUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }
}
