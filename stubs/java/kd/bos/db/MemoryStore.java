// Stand-in for the host platform's database: every entity's rows in memory, one store per process.
package kd.bos.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class MemoryStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** Empties the store (for tests). */
    public static void reset() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** The stored rows of an entity by id, in the order they were first saved. */
    public static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The stored rows of an entity that pass every filter. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match = match && (filter == null || filter.test(path -> valueOf(row, path)));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** A path's value as queries see it: a reference gives its id, an empty reference 0, an empty boolean false. */
    public static Object valueOf(DynamicObject row, String path) {
        Object value = row.get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value == null) {
            MainEntityType type = row.getDataEntityType();
            String fieldType = type == null || path.contains(".") ? null : type.getFieldType(path);
            if (path.endsWith(".id") || "id".equals(path) || fieldType != null && fieldType.startsWith("basedata:")) {
                return 0L;
            }
            if ("boolean".equals(fieldType)) {
                return Boolean.FALSE;
            }
        }
        return value;
    }

    /** The selected values of a row, keyed by name or alias ("id mainid" gives mainid). */
    public static Map<String, Object> select(DynamicObject row, String selectFields) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                values.put(parts[parts.length - 1], valueOf(row, parts[0]));
            }
        }
        return values;
    }
}
