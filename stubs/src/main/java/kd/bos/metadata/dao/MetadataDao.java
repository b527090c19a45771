/*
 * Stand-in for the host platform's class of this name. The design metadata of an entity is built
 * from the same metadata file as its runtime type: the entity metadata has one field item per
 * declared field (importable unless the file says not), and the form one control per declared
 * field, in declaration order. A metadata id here is the entity number.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static boolean checkNumber(String number) {
        return EntityMetadataCache.getDataEntityType(number) != null;
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return checkNumber(number) ? number : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    public static Object readMeta(String id, MetaCategory category) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(id);
        List<DynamicProperty> fields = new ArrayList<>();
        mainType.getAllEntities().values().forEach(entity -> entity.getPropertyList().stream()
                .filter(property -> !"entry".equals(property.getKind()))
                .filter(property -> !"id".equals(property.getName()) && !"pid".equals(property.getName()))
                .forEach(fields::add));
        if (category == MetaCategory.Entity) {
            List<Field<?>> items = new ArrayList<>();
            fields.forEach(field -> items.add(new Field<>(field.getName(), field.isImportable())));
            return new EntityMetadata(new ArrayList<>(items));
        }
        List<ControlAp<?>> aps = new ArrayList<>();
        for (int index = 0; index < fields.size(); index++) {
            aps.add(new ControlAp<>(fields.get(index).getName(), index));
        }
        return new FormMetadata(aps);
    }
}
