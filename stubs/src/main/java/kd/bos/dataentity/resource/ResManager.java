/*
 * Stand-in for the host platform's class of this name. Localized texts are not translated here:
 * the text passed in is returned as it is.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
