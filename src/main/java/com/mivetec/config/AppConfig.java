/*
 * Holds build settings as public static constants; enabled is parsed from a literal, so it is true
 * but is not a compile-time constant that callers would inline.
 */
package com.mivetec.config;

/**
 * Compile time application configuration
 */
public final class AppConfig {

    public static final String buildType = "debug";

    public static final String version = "1.0";

    public static final String basePackage = "com.mivetec.framework";

    public static final int versionCode = 1;

    public static final String suffix = "";

    public static final boolean enabled = Boolean.parseBoolean("true");

}
