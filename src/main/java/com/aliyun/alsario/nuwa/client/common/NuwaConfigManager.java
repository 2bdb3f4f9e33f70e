/*
 * Keeps one process-wide Properties table, loaded once from nuwa_client.properties on the
 * classpath when the class initializes, and serves typed reads from it with optional defaults. put
 * changes the table at runtime, but only reads made afterwards see the change; a missing resource
 * or a failed load leaves the table empty, so every defaulted read returns its default.
 */
package com.aliyun.alsario.nuwa.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuwaConfigManager {

    private static final Logger logger = LoggerFactory.getLogger(NuwaConfigManager.class);

    private static Properties properties;

    static {
        InputStream is = NuwaConfigManager.class.getClassLoader().getResourceAsStream("nuwa_client.properties");
        properties = new Properties();
        if (is != null) {
            try {
                properties.load(is);
            } catch (IOException e) {
                // a broken properties file leaves the defaults in place
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do on close failure
                }
            }
        }
    }

    public static void put(String key, String value) {
        properties.setProperty(key, value);
    }

    public static void put(String key, Integer value) {
        properties.setProperty(key, value.toString());
    }

    public static int getInt(String key) {
        // With no default, a missing key passes null to parseInt, which throws
        // NumberFormatException.
        return Integer.parseInt(properties.getProperty(key));
    }

    public static int getInt(String key, Integer defalutValue) {
        // The default applies only when the key is absent; a present key with non-numeric text
        // still throws NumberFormatException.
        return properties.containsKey(key) ? Integer.parseInt(properties.getProperty(key)) : defalutValue;
    }

    public static String getString(String key) {
        return properties.getProperty(key);
    }

    public static String getString(String key, String defalutValue) {
        return properties.getProperty(key, defalutValue);
    }

    public static boolean getBoolean(String key, boolean defalutValue) {
        // parseBoolean gives true only for "true" in any letter case, so a present "yes" reads as
        // false rather than as the default.
        return properties.containsKey(key) ? Boolean.parseBoolean(properties.getProperty(key)) : defalutValue;
    }
}
