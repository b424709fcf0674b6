package com.google.android.gms.common;

final class cf extends c.au {


    cf(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return c.a_2.a("");
    }

}
