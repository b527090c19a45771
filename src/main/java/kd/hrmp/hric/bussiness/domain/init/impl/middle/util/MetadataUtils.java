/*
 * Reads runtime entity metadata for the mid-table code.
 */
package kd.hrmp.hric.bussiness.domain.init.impl.middle.util;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataUtils {
    public static MainEntityType getMainEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
