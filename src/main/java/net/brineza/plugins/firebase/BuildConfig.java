package net.brineza.plugins.firebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.brineza.plugins.firebase";
  public static final String BUILD_TYPE = "buildLibRelease";
}
