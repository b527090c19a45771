/*
 * Stand-in for the host platform's class of this name: the current request. The client's context
 * path comes from the system property kd.client.contextPath, by default http://localhost/ierp.
 */
package kd.bos.context;

public class RequestContext {
    public static RequestContext get() {
        return new RequestContext();
    }

    public String getClientFullContextPath() {
        return System.getProperty("kd.client.contextPath", "http://localhost/ierp");
    }
}
