package net.brineza.plugins.facebook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.brineza.plugins.facebook";
  public static final String BUILD_TYPE = "buildLibRelease";
}
