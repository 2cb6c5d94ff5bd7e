// Stand-in for the host platform's entity type: the metadata of one entity or form, read from metadata/<number>.json.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {
    private final String name;
    private final Map<String, Object> meta;
    private final Map<String, Object> fields;

    public MainEntityType(String name, Map<String, Object> meta) {
        this.name = name;
        this.meta = meta;
        Object f = meta.get("fields");
        this.fields = f == null ? new LinkedHashMap<>() : cast(f);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(String.valueOf(meta.getOrDefault("name", name)));
    }

    /** The table the entity is stored in: t_<number>. */
    public String getAlias() {
        return "t_" + name;
    }

    /** Field names in metadata order, without id. */
    public List<String> getFieldNames() {
        return new ArrayList<>(fields.keySet());
    }

    /** text, largetext, long, decimal, date, boolean, combo, basedata:x, mulbasedata:x, entry; null when unknown. */
    public String getFieldType(String field) {
        if ("id".equals(field)) {
            return "long";
        }
        Object f = fields.get(field);
        if (f instanceof String) {
            return (String) f;
        }
        if (f instanceof Map) {
            Object type = ((Map<?, ?>) f).get("type");
            return type == null ? "entry" : String.valueOf(type);
        }
        return null;
    }

    public String getCaption(String field) {
        Object f = fields.get(field);
        return f instanceof Map ? (String) ((Map<?, ?>) f).get("name") : null;
    }

    /** Combo value to caption, in metadata order. */
    public Map<String, String> getComboItems(String field) {
        Object f = fields.get(field);
        Object items = f instanceof Map ? ((Map<?, ?>) f).get("items") : null;
        return items == null ? new LinkedHashMap<>() : cast(items);
    }

    /** The entity a basedata or mulbasedata field refers to, else null. */
    public String getRefEntity(String field) {
        String type = getFieldType(field);
        return type != null && type.contains(":") ? type.substring(type.indexOf(':') + 1) : null;
    }

    /** The row type of an entry field. */
    public MainEntityType getEntryType(String field) {
        Map<String, Object> sub = new LinkedHashMap<>();
        sub.put("fields", fields.get(field));
        return new MainEntityType(name + "." + field, sub);
    }

    /** A list named in the metadata, such as plugins, listPlugins or importPlugins. */
    public List<String> getList(String key) {
        Object o = meta.get(key);
        return o == null ? Collections.emptyList() : cast(o);
    }

    /** A map named in the metadata, such as operations, items or controls. */
    public Map<String, Object> getMap(String key) {
        Object o = meta.get(key);
        return o == null ? Collections.emptyMap() : cast(o);
    }

    public Object get(String key) {
        return meta.get(key);
    }
}
