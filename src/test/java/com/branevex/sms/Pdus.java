package com.branevex.sms;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * GSM 03.40 SMS-DELIVER PDUs (7-bit text, alphanumeric or international sender), as a phone's
 * radio hands them to the system in SMS_RECEIVED's "pdus".
 */
public final class Pdus {

    private Pdus() {
    }

    /** One PDU for a single-part message. */
    public static byte[] deliver(String sender, String text) {
        return build(sender, text, null);
    }

    /** The parts of one concatenated message, with the user data header that joins them. */
    public static byte[][] multipart(String sender, int ref, String... parts) {
        byte[][] pdus = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            byte[] udh = {0x05, 0x00, 0x03, (byte) ref, (byte) parts.length, (byte) (i + 1)};
            pdus[i] = build(sender, parts[i], udh);
        }
        return pdus;
    }

    private static byte[] build(String sender, String text, byte[] udh) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no SMSC address
        out.write(udh != null ? 0x44 : 0x04);              // SMS-DELIVER, no more messages (+UDHI)
        writeAddress(out, sender);
        out.write(0x00);                                   // TP-PID
        out.write(0x00);                                   // TP-DCS: GSM 7-bit
        writeTimestamp(out);
        int headerSeptets = udh == null ? 0 : (udh.length * 8 + 6) / 7;
        out.write(headerSeptets + text.length());         // TP-UDL in septets
        byte[] ud = pack(text, udh);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    private static void writeAddress(ByteArrayOutputStream out, String sender) {
        if (sender.matches("\\+?\\d+")) {
            String digits = sender.replace("+", "");
            out.write(digits.length());
            out.write(sender.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int lo = digits.charAt(i) - '0';
                int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                out.write((hi << 4) | lo);
            }
        } else {
            byte[] packed = pack(sender, null);
            out.write((sender.length() * 7 + 3) / 4);      // useful semi-octets
            out.write(0xD0);                               // alphanumeric
            out.write(packed, 0, packed.length);
        }
    }

    private static int bcd(int v) {
        return ((v % 10) << 4) | (v / 10);
    }

    private static void writeTimestamp(ByteArrayOutputStream out) {
        Calendar c = Calendar.getInstance();
        out.write(bcd(c.get(Calendar.YEAR) % 100));
        out.write(bcd(c.get(Calendar.MONTH) + 1));
        out.write(bcd(c.get(Calendar.DAY_OF_MONTH)));
        out.write(bcd(c.get(Calendar.HOUR_OF_DAY)));
        out.write(bcd(c.get(Calendar.MINUTE)));
        out.write(bcd(c.get(Calendar.SECOND)));
        out.write(0x00);                                   // GMT
    }

    /**
     * Text in the GSM default alphabet (the tests use letters, digits, space and . , : - / only,
     * whose codes equal ASCII), packed 7 bits each after the header and its fill bits.
     */
    private static byte[] pack(String text, byte[] udh) {
        int headerBits = udh == null ? 0 : ((udh.length * 8 + 6) / 7) * 7;
        int totalBits = headerBits + text.length() * 7;
        byte[] out = new byte[(totalBits + 7) / 8];
        if (udh != null) {
            System.arraycopy(udh, 0, out, 0, udh.length);
        }
        int bit = headerBits;
        for (int i = 0; i < text.length(); i++) {
            int septet = text.charAt(i) & 0x7F;
            for (int b = 0; b < 7; b++, bit++) {
                if ((septet & (1 << b)) != 0) {
                    out[bit / 8] |= (byte) (1 << (bit % 8));
                }
            }
        }
        return out;
    }
}
