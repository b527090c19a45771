/*
 * Stand-in for the host platform's class of this name: the history-model relation of an entity is
 * the code its metadata file declares ("inhRelation"), or null.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public String entityInhRelation(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return type == null ? null : type.getInhRelation();
    }
}
