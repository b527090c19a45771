/*
 * Stand-in for the host platform's class of this name: string checks.
 */
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
