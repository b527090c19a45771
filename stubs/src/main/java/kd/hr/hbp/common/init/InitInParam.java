/*
 * Stand-in for the host platform's class of this name: the message that asks the write service to
 * run one exec task.
 */
package kd.hr.hbp.common.init;

import java.util.Map;

public class InitInParam {
    private long execTaskId;
    private String entityNumber;
    private long batchNumber;
    private String method;
    private String handleClassName;
    private InitSceneEnum scene;
    private Map<String, Object> other;

    public long getExecTaskId() {
        return execTaskId;
    }

    public void setExecTaskId(long execTaskId) {
        this.execTaskId = execTaskId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public long getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getHandleClassName() {
        return handleClassName;
    }

    public void setHandleClassName(String handleClassName) {
        this.handleClassName = handleClassName;
    }

    public InitSceneEnum getScene() {
        return scene;
    }

    public void setScene(InitSceneEnum scene) {
        this.scene = scene;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }
}
