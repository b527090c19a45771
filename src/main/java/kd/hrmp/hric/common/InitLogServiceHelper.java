/*
 * Turns the initialization messages into ordered name-to-text maps for the business log, one
 * entry per field of the message.
 */
package kd.hrmp.hric.common;

import java.util.LinkedHashMap;

import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;

/**
 * LinkedHashMap keeps insertion order, so the log shows the fields in the order in which they are
 * put.
 */
public class InitLogServiceHelper {
    public static LinkedHashMap<String, String> initLogParamMap(InitInParam initInParam) {
        // Values from getters that return objects go through String.valueOf, which writes null as
        // the text "null". The string getters (entity number, method, handle class name) are
        // stored unchanged and can stay null.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("execTaskId", String.valueOf(initInParam.getExecTaskId()));
        paramMap.put("entityNumber", initInParam.getEntityNumber());
        paramMap.put("batchNumber", String.valueOf(initInParam.getBatchNumber()));
        paramMap.put("method", initInParam.getMethod());
        paramMap.put("handleClassName", initInParam.getHandleClassName());
        paramMap.put("scene", String.valueOf(initInParam.getScene()));
        paramMap.put("other", String.valueOf(initInParam.getOther()));
        return paramMap;
    }

    public static LinkedHashMap<String, String> initLogParamMap(InitOutParam initOutParam) {
        // The out map has four entries and reuses the key names execTaskId and batchNumber from
        // the in map.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("execTaskId", String.valueOf(initOutParam.getExecTaskId()));
        paramMap.put("batchNumber", String.valueOf(initOutParam.getBatchNumber()));
        paramMap.put("success", String.valueOf(initOutParam.isSuccess()));
        paramMap.put("extendInfo", String.valueOf(initOutParam.getExtendInfo()));
        return paramMap;
    }
}
