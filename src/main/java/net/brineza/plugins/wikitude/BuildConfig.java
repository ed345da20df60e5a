package net.brineza.plugins.wikitude;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "net.brineza.plugins.wikitude";
    public static final String BUILD_TYPE = "buildLibRelease";
}
