package com.alrarel.browser.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * SMS code autofill: the receiver registered for incoming SMS hands the confirmation code of
 * the message the OS delivers to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationCodeSMSReceiverTest {
    private final List<String> codes = new ArrayList<>();

    /** An SMS-DELIVER PDU as the radio passes it up: no SMSC, sender 12345, UCS-2 text. */
    private static byte[] pdu(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00, (byte) body.length}, 0, 17);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Registers the receiver as the sign-up screen would and has the OS deliver one broadcast. */
    private void deliver(String... messages) {
        Application app = RuntimeEnvironment.getApplication();
        ConfirmationCodeSMSReceiver.register(app, codes::add);
        byte[][] pdus = new byte[messages.length][];
        for (int i = 0; i < messages.length; i++) pdus[i] = pdu(messages[i]);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeOfAnIncomingSmsReachesTheCallback() {
        deliver("Your confirmation code is 4821");
        assertEquals(List.of("4821"), codes);
    }

    /** The OS hands the PDUs over as an Object[] of byte[], as the extra comes out of a parcel. */
    @Test
    public void codeOfPdusDeliveredAsAnObjectArrayReachesTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        ConfirmationCodeSMSReceiver.register(app, codes::add);
        Object[] pdus = {pdu("Your confirmation code is 4821")};
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("4821"), codes);
    }

    /**
     * Only a message ending in a space and four ASCII digits gives a code, and only the first code
     * in a broadcast is passed on.
     */
    @Test
    public void onlyTheFirstWellFormedCodeIsPassedOn() {
        deliver("Code 4821 is yours", "Your code is 48213", "Your code is\n4821",
                "\u0915\u094b\u0921 \u096a\u096e\u0968\u0967", "\u0915\u094b\u0921 1111", "Code 2222");
        assertEquals(List.of("1111"), codes);
    }
}
