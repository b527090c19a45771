/*
 * Stand-in for the host platform's class of this name: how a page was opened, with the service
 * app id that the page opening it set (null when none was set).
 */
package kd.bos.form;

public class FormShowParameter {
    private String serviceAppId;

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }
}
