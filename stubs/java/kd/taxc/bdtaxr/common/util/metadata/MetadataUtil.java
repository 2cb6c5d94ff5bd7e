// Replacement for the sister library's metadata helper: an entity's fields for queries and for display.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

public class MetadataUtil {
    /** "id," followed by all the entity's fields, comma separated. */
    public static String getAllFieldToQuery(String entity) {
        return "id," + String.join(",", EntityMetadataCache.getDataEntityType(entity).getFieldNames());
    }

    /** The entity's fields in metadata order with their captions and combo items. */
    public static EntityInfo getEntityById(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<EntityField> fields = new ArrayList<>();
        for (String field : type.getFieldNames()) {
            List<ValueMapItem> items = new ArrayList<>();
            for (Map.Entry<String, String> item : type.getComboItems(field).entrySet()) {
                items.add(new ValueMapItem(item.getKey(), new LocaleString(item.getValue())));
            }
            fields.add(new EntityField(field, type.getCaption(field), items));
        }
        return new EntityInfo(fields);
    }
}
