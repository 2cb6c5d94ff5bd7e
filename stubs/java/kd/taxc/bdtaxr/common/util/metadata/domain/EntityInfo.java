// Replacement for the sister library's entity description: the entity's fields.
package kd.taxc.bdtaxr.common.util.metadata.domain;

import java.util.List;

public class EntityInfo {
    private final List<EntityField> fieldList;

    public EntityInfo(List<EntityField> fieldList) {
        this.fieldList = fieldList;
    }

    public List<EntityField> getFieldList() {
        return fieldList;
    }
}
