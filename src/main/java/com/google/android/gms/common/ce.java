package com.google.android.gms.common;

final class ce extends c.au {


    ce(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return c.a_2.a("");
    }

}
