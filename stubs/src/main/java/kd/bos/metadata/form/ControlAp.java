/*
 * Stand-in for the host platform's class of this name: one control of a form, placed by its
 * parent and index. The controls built here have no parent.
 */
package kd.bos.metadata.form;

public class ControlAp<T> {
    private final String key;
    private final int index;

    public ControlAp(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getParentId() {
        return null;
    }

    public int getIndex() {
        return index;
    }
}
