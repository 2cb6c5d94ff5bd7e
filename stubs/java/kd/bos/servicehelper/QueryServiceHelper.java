// Stand-in for the host platform's query service: answers queries from the in-memory store as flat rows.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(null);
        for (DynamicObject found : MemoryStore.find(entity, filters)) {
            DynamicObject row = new DynamicObject(null);
            MemoryStore.select(found, selectFields).forEach(row::set);
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !MemoryStore.find(entity, filters).isEmpty();
    }

    /**
     * algoKey is ignored, and orderBy is passed whole as one field with rows always sorted
     * ascending, nulls first, where the platform takes several fields and desc.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<DynamicObject> found = MemoryStore.find(entity, filters);
        found.sort(Comparator.comparing(row -> (Comparable) MemoryStore.valueOf(row, orderBy), Comparator.nullsFirst(Comparator.naturalOrder())));
        for (DynamicObject row : found) {
            rows.add(MemoryStore.select(row, selectFields));
        }
        return new DataSet(rows);
    }
}
