// Stand-in for the host platform's data object: values by property name, typed by the entity's metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A new object of the type, with empty collections for its entries and multi-basedata fields, checkboxes off but enable on; a null type makes a flat query row. */
    public DynamicObject(MainEntityType type) {
        this.type = type;
        if (type != null) {
            for (String field : type.getFieldNames()) {
                String fieldType = type.getFieldType(field);
                if (fieldType.startsWith("mulbasedata:")) {
                    values.put(field, new MulBasedataDynamicObjectCollection(field, type.getRefEntity(field)));
                } else if ("entry".equals(fieldType)) {
                    values.put(field, new DynamicObjectCollection(type.getEntryType(field)));
                } else if ("boolean".equals(fieldType)) {
                    values.put(field, "enable".equals(field));
                }
            }
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The value of a property, or of a dotted path through references. */
    public Object get(String path) {
        if (values.containsKey(path) || !path.contains(".")) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = values.get(head);
        if (value instanceof Number) {
            if ("id".equals(rest)) {
                return ((Number) value).longValue();
            }
            String ref = type == null ? null : type.getRefEntity(head);
            value = ref == null ? null : BusinessDataServiceHelper.loadSingle(value, ref);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).get(rest) : null;
    }

    public void set(String name, Object value) {
        String fieldType = type == null ? null : type.getFieldType(name);
        if (fieldType != null && value != null) {
            if ("boolean".equals(fieldType) && !(value instanceof Boolean)) {
                value = "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
            } else if (value instanceof Number && ("long".equals(fieldType) || fieldType.startsWith("basedata:"))) {
                value = ((Number) value).longValue();
            } else if (value instanceof Number && "decimal".equals(fieldType)) {
                value = new BigDecimal(value.toString());
            }
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("id");
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy in which every referenced object is held by its id, as the store keeps it. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.values.get(entry.getKey());
                if (rows == null) {
                    rows = ((DynamicObjectCollection) value).emptyCopy();
                    copy.values.put(entry.getKey(), rows);
                }
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
            } else {
                copy.values.put(entry.getKey(), value instanceof DynamicObject ? (Object) ((DynamicObject) value).getLong("id") : value);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
