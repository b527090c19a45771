/*
 * Stand-in for the host platform's class of this name: the callback message that reports how an
 * exec task ended. It counts as a success unless set otherwise.
 */
package kd.hr.hbp.common.init;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitOutParam {
    private long execTaskId;
    private long batchNumber;
    private boolean success = true;
    private final Map<String, String> extendInfo = new LinkedHashMap<>();

    public long getExecTaskId() {
        return execTaskId;
    }

    public void setExecTaskId(long execTaskId) {
        this.execTaskId = execTaskId;
    }

    public long getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

    public void addExtendInfo(String key, String value) {
        extendInfo.put(key, value);
    }
}
