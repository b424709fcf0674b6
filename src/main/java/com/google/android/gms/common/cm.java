/*
 * Passes its byte array to c.au and overrides b to return c.a_2.a("").
 */
package com.google.android.gms.common;

final class cm extends c.au
{
    cm(final byte[] array) {
        super(array);
    }
    
    @Override
    protected byte[] b() {
        return c.a_2.a("");
    }
}
