/*
 * Declares the domain reads of initialization tasks.
 */
package kd.hrmp.hric.bussiness.domain.init;

public interface IInitTaskDomainService {
    /**
     * The id of the business sub-area of the task's implementation item, 0 when there is none.
     */
    Long getBizSubAreaByTaskId(Long taskId);
}
