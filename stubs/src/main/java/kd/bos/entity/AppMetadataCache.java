/*
 * Stand-in for the host platform's class of this name. Apps are read from every copy of
 * metadata/apps.properties on the classpath, one line "appId=cloudId" each.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class AppMetadataCache {
    private static Properties apps;

    /**
     * Returns null for an app that no file declares.
     */
    public static synchronized AppInfo getAppInfo(String appId) {
        if (apps == null) {
            apps = new Properties();
            try {
                Enumeration<URL> files = AppMetadataCache.class.getClassLoader().getResources("metadata/apps.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        apps.load(in);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String cloudId = appId == null ? null : apps.getProperty(appId);
        return cloudId == null ? null : new AppInfo(appId, cloudId);
    }
}
