/*
 * Stand-in for the host platform's class of this name: a display text. Only the Chinese value is
 * kept, which is all the project reads.
 */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue_zh_CN() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
