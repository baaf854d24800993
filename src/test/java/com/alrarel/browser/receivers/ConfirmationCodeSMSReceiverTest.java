package com.alrarel.browser.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B7: the SMS receiver that reads the sign-up confirmation code from an incoming message. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationCodeSMSReceiverTest {

    /** An SMS-DELIVER PDU from +91980000000 with a UCS-2 body, as the radio hands it over. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(0x0B); // sender: 11 digits, international
        pdu.write(0x91);
        byte[] sender = {0x19, (byte) 0x89, 0x00, 0x00, 0x00, (byte) 0xF0};
        pdu.write(sender, 0, sender.length);
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] time = {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Registers the receiver as sign-up would and delivers each message in its own broadcast. */
    private static List<String> codesFrom(String... messages) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> codes = new ArrayList<>();
        ConfirmationCodeSMSReceiver.register(app, codes::add);
        for (String message : messages) {
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new byte[][] {deliverPdu(message)}));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return codes;
    }

    /** B7: a message ending in a four-digit code hands the code over. */
    @Test
    public void codeAtTheEndOfTheMessageIsRead() {
        assertEquals("[4821]", codesFrom("Your AlraRel code is 4821").toString());
    }

    /** Only four ASCII digits ending a one-line message count as a code. */
    @Test
    public void otherMessagesGiveNoCode() {
        assertTrue(codesFrom("Your code is 48210", "Code 4821 expires soon", "Your code is\n4821",
                "Your code is \u0664\u0668\u0662\u0661").isEmpty());
    }
}
