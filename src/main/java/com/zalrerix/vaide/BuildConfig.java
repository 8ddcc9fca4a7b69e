package com.zalrerix.vaide;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
