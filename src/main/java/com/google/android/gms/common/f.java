/*
 * Hands its byte array to c.au and overrides b() to return the bytes c.a_2.a produces.
 */
package com.google.android.gms.common;

final class f extends c.au {
f(byte[] payload) {
        super(payload);
}
        @Override
        protected byte[] b() {
        return c.a_2.a("");
}
}
