// Stand-in for the host platform's form metadata cache: the list form of an entity is bos_list unless its metadata names another.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class FormMetadataCache {
    public static FormConfig getListFormConfig(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Object listForm = type == null ? null : type.get("listForm");
        return new FormConfig(listForm == null ? "bos_list" : listForm.toString());
    }
}
