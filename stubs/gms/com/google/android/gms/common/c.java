/*
 * Stand-in for the Play Services holder of Google's signing certificates (Play Services are not
 * served here), under the names that the certificate classes of this package (src/main/java)
 * extend and call: c.au holds one certificate's bytes, c.a_2.a turns a certificate string into
 * bytes (one byte per character).
 */
package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class c {

    private c() {
    }

    abstract static class au {
        private final byte[] bytes;

        au(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The certificate's bytes as its subclass gives them. */
        protected abstract byte[] b();

        boolean matches(byte[] other) {
            return Arrays.equals(bytes, other) || Arrays.equals(b(), other);
        }
    }

    static final class a_2 {
        private a_2() {
        }

        static byte[] a(String s) {
            return s.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
