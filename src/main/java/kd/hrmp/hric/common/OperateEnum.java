/*
 * The operations run on mid-table data. Each has the operate type stored on its exec tasks and the
 * write-service method its messages ask for. All but rollback split their rows into subtasks
 * under one total task.
 */
package kd.hrmp.hric.common;

import java.util.Arrays;

public enum OperateEnum {
    CHECK("1", "check"),
    SYNC("2", "sync"),
    INITCHECK("3", "initCheck"),
    ROLLBACK("4", "rollback");

    private final String operateType;
    private final String method;

    OperateEnum(String operateType, String method) {
        this.operateType = operateType;
        this.method = method;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns null for an unknown operate type.
     */
    public static OperateEnum getOperateEnumByOperateType(String operateType) {
        return Arrays.stream(values()).filter(it -> it.operateType.equals(operateType)).findFirst().orElse(null);
    }
}
