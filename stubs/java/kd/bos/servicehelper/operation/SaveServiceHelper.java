// Stand-in for the host platform's save service: inserts or replaces rows by id in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;

public class SaveServiceHelper {
    /** Gives rows without an id a new one, stores a copy of each and returns the saved objects. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.getLong("id") == 0L) {
                row.set("id", MemoryStore.newId());
            }
            MemoryStore.table(row.getDataEntityType().getName()).put(row.getLong("id"), row.copy());
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
