/*
 * What an exec task works on, kept as JSON in its taskinfo field: the mid-table and entity, the
 * business and group keys, the serialized filter ("qfilter") with the inclusive id range
 * ("startId", "endId") of its rows, the page size and the entity-to-task id mapping.
 */
package kd.hrmp.hric.common.bean;

import java.util.Map;

public class TaskInfo {
    private String bussinessKey;
    private String groupByKey;
    private long startId;
    private long endId;
    private String qfilter;
    private String midTableNumber;
    private String entityNumber;
    private Map<String, Long> taskMapping;
    private Integer pageSize;

    public String getBussinessKey() {
        return bussinessKey;
    }

    public void setBussinessKey(String bussinessKey) {
        this.bussinessKey = bussinessKey;
    }

    public String getGroupByKey() {
        return groupByKey;
    }

    public void setGroupByKey(String groupByKey) {
        this.groupByKey = groupByKey;
    }

    public long getStartId() {
        return startId;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public long getEndId() {
        return endId;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }

    public String getQfilter() {
        return qfilter;
    }

    public void setQfilter(String qfilter) {
        this.qfilter = qfilter;
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public void setMidTableNumber(String midTableNumber) {
        this.midTableNumber = midTableNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Map<String, Long> getTaskMapping() {
        return taskMapping;
    }

    public void setTaskMapping(Map<String, Long> taskMapping) {
        this.taskMapping = taskMapping;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
