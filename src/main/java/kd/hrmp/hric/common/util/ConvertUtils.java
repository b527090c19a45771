/*
 * Conversions between collection kinds.
 */
package kd.hrmp.hric.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertUtils {
    /**
     * A null array gives an empty list; the list can be changed.
     */
    public static <T> List<T> transferArrayToList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }
}
