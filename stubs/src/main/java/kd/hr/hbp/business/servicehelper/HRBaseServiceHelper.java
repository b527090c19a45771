/*
 * Stand-in for the host platform's class of this name: the in-memory store, one table per entity.
 * Every query returns whole rows (the select list is not needed to read them), as copies, so a
 * loaded object changes the store only when it is saved. Save is insert-or-update by "id" and
 * gives a new id to an object whose id is 0; saves and deletes are undone when the thread's
 * transaction rolls back.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    /**
     * orderBy lists "field asc" or "field desc" parts separated by commas.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        synchronized (TABLES) {
            Stream<DynamicObject> rows = table().values().stream()
                    .filter(row -> filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.match(row)));
            if (orderBy != null) {
                Comparator<DynamicObject> order = (a, b) -> 0;
                for (String part : orderBy.split(",")) {
                    String[] words = part.trim().split("\\s+");
                    Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                    order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
                }
                rows = rows.sorted(order);
            }
            return rows.map(DynamicObject::copy).toArray(DynamicObject[]::new);
        }
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, filter == null ? null : filter.toArray(), null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectProperties, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, new QFilter("id", "=", pk).toArray(), null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public boolean isExists(QFilter filter) {
        return query(filter.toArray()).length > 0;
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        Arrays.stream(objects).forEach(this::saveOne);
        return objects;
    }

    public DynamicObject saveOne(DynamicObject object) {
        synchronized (TABLES) {
            Object id = object.get("id");
            if (id == null || QFilter.compare(id, 0) == 0 || id.toString().trim().isEmpty()) {
                object.set("id", ID.genLongId());
            }
            put(key(object.get("id")), object.copy());
        }
        return object;
    }

    public void updateOne(DynamicObject object) {
        saveOne(object);
    }

    public void deleteOne(Object pk) {
        synchronized (TABLES) {
            put(key(pk), null);
        }
    }

    private void put(Object key, DynamicObject row) {
        Map<Object, DynamicObject> table = table();
        DynamicObject before = row == null ? table.remove(key) : table.put(key, row);
        TX.onRollback(() -> {
            synchronized (TABLES) {
                if (before == null) {
                    table.remove(key);
                } else {
                    table.put(key, before);
                }
            }
        });
    }

    private Map<Object, DynamicObject> table() {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : String.valueOf(id);
    }
}
