// Stand-in for the Bookmarks protos of com.google.client.proto, which can't be had here. Only the
// message the project's code nests: it declares no fields of its own and keeps every field it reads,
// writing them out again unchanged.
package com.google.client.proto.messages.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public interface Bookmarks {

    final class Bookmark extends ExtendableMessageNano<Bookmark> {

        public Bookmark() {
            this.cachedSize = -1;
        }

        @Override
        public Bookmark mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !storeUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
