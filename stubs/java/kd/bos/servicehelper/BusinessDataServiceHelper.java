// Stand-in for the host platform's data service: loads whole typed copies of stored rows.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * selectFields is ignored here and each row is copied whole, where the platform loads only the
     * listed properties.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.find(entity, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = loadSingle(pk, type.getName());
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** The row with the id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = MemoryStore.table(entity).get(Long.valueOf(pk.toString()));
        return row == null ? null : row.copy();
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}
