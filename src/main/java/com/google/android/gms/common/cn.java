package com.google.android.gms.common;

final class cn extends c.au
{
  cn(byte[] bytes)
  {
    super(bytes);
  }

  // Bytes decoded from an empty string.
  @Override
  protected byte[] b()
  {
    return c.a_2.a("");
  }
}
