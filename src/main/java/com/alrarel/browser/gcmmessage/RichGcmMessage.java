package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;

/**
 * Every subclass must expose a public constructor taking a Bundle. RichGcmMessageType creates
 * instances reflectively through exactly that signature.
 */
public abstract class RichGcmMessage {
    private String messageKey;

    public RichGcmMessage(Bundle data) {
        // Null when the message has no message_key.
        messageKey = data.getString("message_key");
    }

    // this is what gets invoked for GCM messages
    public abstract void invoke(Context context);

    public String getMessageKey() {
        return messageKey;
    }
}
