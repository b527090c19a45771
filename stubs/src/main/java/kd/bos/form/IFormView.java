/*
 * Stand-in for the host platform's interface of this name: the page a user works on. The caller
 * implements it.
 */
package kd.bos.form;

public interface IFormView {
    void showMessage(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void download(String url);

    void sendFormAction(IFormView view);

    FormShowParameter getFormShowParameter();
}
