/*
 * Stand-in for the host platform's class of this name: an app's cloud and its database route.
 */
package kd.bos.entity;

public class AppInfo {
    private final String appId;
    private final String cloudId;

    public AppInfo(String appId, String cloudId) {
        this.appId = appId;
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }

    /**
     * Every app here routes to a database named after the app.
     */
    public String getDbRoute() {
        return appId;
    }
}
