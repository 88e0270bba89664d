package com.syvefen.readerspodcasts;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvefen.readerspodcasts";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publique";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.16.0";
  public static final boolean YOUTUBE = false;
}
