package com.google.android.gms.common;

final class br extends c.au {


    br(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return c.a_2.a("");
    }

}
