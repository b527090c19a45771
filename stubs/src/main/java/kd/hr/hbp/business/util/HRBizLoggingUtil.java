/*
 * Stand-in for the host platform's class of this name: formats a business log line as the log
 * type followed by "key=value" pairs.
 */
package kd.hr.hbp.business.util;

import java.util.LinkedHashMap;

import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;

public class HRBizLoggingUtil {
    public static String genLogOutStr(HRLogTypeEnum type, LinkedHashMap<String, String> params) {
        StringBuilder text = new StringBuilder(type.name());
        params.forEach((key, value) -> text.append(' ').append(key).append('=').append(value));
        return text.toString();
    }
}
