// Stand-in for the Google VR SDK's logging protos (com.google.common.logging.nano.Vr), which can't be
// had here. Only the message the project's code nests: it declares no fields of its own and keeps
// every field it reads, writing them out again unchanged.
package com.google.common.logging.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public interface Vr {

    final class VREvent {
        private VREvent() {}

        public static final class SdkConfigurationParams extends ExtendableMessageNano<SdkConfigurationParams> {

            public SdkConfigurationParams() {
                this.cachedSize = -1;
            }

            @Override
            public SdkConfigurationParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0 || !storeUnknownField(input, tag)) {
                        return this;
                    }
                }
            }
        }
    }
}
