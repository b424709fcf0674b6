package com.google.android.gms.common;

final class cs extends c.au
{
  cs(byte[] bytes)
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
