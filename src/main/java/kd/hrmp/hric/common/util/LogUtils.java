/*
 * Logging helpers for the initialization center.
 */
package kd.hrmp.hric.common.util;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogUtils {
    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    /**
     * Runs the supplier and logs the text with the time it took, then returns its result.
     */
    public static <T> T printCostLog(String text, Supplier<T> supplier) {
        long start = System.currentTimeMillis();
        T result = supplier.get();
        LOG.info("{} cost: {} ms", text, System.currentTimeMillis() - start);
        return result;
    }
}
