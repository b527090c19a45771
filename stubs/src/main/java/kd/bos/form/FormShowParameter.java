/*
 * Stand-in for the host platform's class of this name: how a page was opened. Pages here are not
 * opened from another app, so the service app id is null.
 */
package kd.bos.form;

public class FormShowParameter {
    public String getServiceAppId() {
        return null;
    }
}
