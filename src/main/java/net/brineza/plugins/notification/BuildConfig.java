package net.brineza.plugins.notification;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "buildLibRelease";
    public static final String LIBRARY_PACKAGE_NAME = "net.brineza.plugins.notification";
}
