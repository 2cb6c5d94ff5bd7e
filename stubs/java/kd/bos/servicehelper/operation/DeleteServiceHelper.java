// Stand-in for the host platform's delete service: removes rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static void delete(String entity, QFilter[] filters) {
        for (DynamicObject row : MemoryStore.find(entity, filters)) {
            MemoryStore.table(entity).remove(row.getLong("id"));
        }
    }

    public static void delete(MainEntityType type, Object[] pks) {
        for (Object pk : pks) {
            MemoryStore.table(type.getName()).remove(Long.valueOf(pk.toString()));
        }
    }
}
