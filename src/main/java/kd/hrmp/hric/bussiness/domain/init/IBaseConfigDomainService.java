/*
 * Declares the reads of base configuration: a value by key, the mid-table clear rule, and whether
 * a task may be rolled back by selection.
 */
package kd.hrmp.hric.bussiness.domain.init;

import kd.hrmp.hric.common.bean.MidTableMetaDataClearRule;

public interface IBaseConfigDomainService {
    boolean isCanRollbackSelect(long taskId);

    String get(String number);

    MidTableMetaDataClearRule getMidTableDataClearRule();
}
