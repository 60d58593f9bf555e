/*
 * Loads the key-value pairs of /system/build.prop into a Properties object when an instance is
 * made, and answers lookups from that copy; the file is not read again afterwards.
 */
package com.privenex.boostify.permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties, read from /system/build.prop.
 */
public class BuildProperties {
    private final Properties mProperties = new Properties();

    private BuildProperties() throws IOException {
        // try-with-resources closes the stream even when load fails; the IOException then leaves
        // the constructor, so no half-read instance is returned.
        try (InputStream in = new FileInputStream(new File("/system/build.prop"))) {
            mProperties.load(in);
        }
    }

    /**
     * Throws IOException when the file cannot be read.
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String name) {
        return mProperties.getProperty(name);
    }

    /**
     * defaultValue is returned when the file had no such key.
     */
    public String getProperty(String name, String defaultValue) {
        return mProperties.getProperty(name, defaultValue);
    }
}
