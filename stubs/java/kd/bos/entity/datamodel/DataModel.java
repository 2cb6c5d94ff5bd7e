// Stand-in for the host platform's form data model: the form's data object, with change events for its plug-ins.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel {
    private final DynamicObject dataEntity;
    private final Consumer<PropertyChangedArgs> listener;

    public DataModel(DynamicObject dataEntity, Consumer<PropertyChangedArgs> listener) {
        this.dataEntity = dataEntity;
        this.listener = listener;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** A field's value; a basedata field gives its loaded row. */
    public Object getValue(String key) {
        Object value = dataEntity.get(key);
        String ref = refOf(key);
        if (value instanceof Number && ref != null) {
            value = BusinessDataServiceHelper.loadSingle(value, ref);
            dataEntity.set(key, value);
        }
        return value;
    }

    /** Stores a value (a basedata id loads its row; ids of a mulbasedata field fill its rows) and, when it changed, tells the plug-ins. */
    public void setValue(String key, Object value) {
        Object old = getValue(key);
        MainEntityType type = dataEntity.getDataEntityType();
        String fieldType = type.getFieldType(key);
        if (fieldType != null && fieldType.startsWith("mulbasedata:")) {
            DynamicObjectCollection rows = (DynamicObjectCollection) old;
            rows.clear();
            Collection<?> ids = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            for (Object id : ids == null ? Arrays.asList() : ids) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(id, type.getRefEntity(key)));
                row.set("fbasedataid_id", id);
            }
            value = rows;
        } else if (refOf(key) != null && (value instanceof Number || value instanceof String)) {
            value = Long.parseLong(value.toString()) == 0L ? null : BusinessDataServiceHelper.loadSingle(value, refOf(key));
        }
        dataEntity.set(key, value);
        if (fieldType != null && fieldType.startsWith("mulbasedata:") || !same(old, value)) {
            listener.accept(new PropertyChangedArgs(key, value));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return ((DynamicObject) a).getLong("id") == ((DynamicObject) b).getLong("id");
        }
        return Objects.equals(a, b);
    }

    private String refOf(String key) {
        String fieldType = dataEntity.getDataEntityType().getFieldType(key);
        return fieldType != null && fieldType.startsWith("basedata:") ? fieldType.substring(9) : null;
    }

    /** Nothing here asks whether the user changed the form, so no flag is kept. */
    public void setDataChanged(boolean dataChanged) {
    }
}
