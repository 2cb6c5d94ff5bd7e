// Replacement for the sister library's field description: key, caption and combo items of one field.
package kd.taxc.bdtaxr.common.util.metadata.domain;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class EntityField {
    private final String fieldId;
    private final String fieldName;
    private final List<ValueMapItem> comboItems;

    public EntityField(String fieldId, String fieldName, List<ValueMapItem> comboItems) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.comboItems = comboItems;
    }

    public String getFieldId() {
        return fieldId;
    }

    /** The caption; null for a field without one. */
    public String getFieldName() {
        return fieldName;
    }

    /** The combo items in metadata order; empty for a field that is not a combo. */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
