/*
 * Stand-in for the host platform's class of this name: string checks, handed on to commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotBlank(String text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }
}
