/*
 * Stand-in for the host platform's class of this name: JSON reading, handed on to JSONUtils.
 */
package kd.hr.hbp.common.util;

import java.io.IOException;

import kd.bos.util.JSONUtils;

public class HRJSONUtils {
    public static <T> T cast(String json, Class<T> type) throws IOException {
        return JSONUtils.cast(json, type);
    }
}
