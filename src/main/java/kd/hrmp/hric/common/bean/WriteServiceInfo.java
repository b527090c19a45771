/*
 * Where the data of one entity is written: the queue's region and name, and the handler class the
 * write service runs.
 */
package kd.hrmp.hric.common.bean;

public class WriteServiceInfo {
    private final String region;
    private final String queueName;
    private final String handleClassName;

    public WriteServiceInfo(String region, String queueName, String handleClassName) {
        this.region = region;
        this.queueName = queueName;
        this.handleClassName = handleClassName;
    }

    public String getRegion() {
        return region;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getHandleClassName() {
        return handleClassName;
    }
}
