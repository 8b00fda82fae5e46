package com.lanvetra.util;

public final class BuildConfig {
  public static final long VERSION_CODE = 45L;
}
