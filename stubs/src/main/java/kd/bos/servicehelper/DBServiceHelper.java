/*
 * Stand-in for the host platform's class of this name: hands out ids from the shared counter.
 */
package kd.bos.servicehelper;

import kd.bos.id.ID;

public class DBServiceHelper {
    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ID.genLongId();
        }
        return ids;
    }
}
