// Stand-in for the host platform's import plug-in base: the override keys offered are the entity's text fields.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;

public abstract class BatchImportPlugin {
    private MainEntityType entityType;

    /** Creates the entity's first import plug-in for its import, as the host does. */
    public static BatchImportPlugin create(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        try {
            BatchImportPlugin plugin = (BatchImportPlugin) Class.forName(type.getList("importPlugins").get(0)).getDeclaredConstructor().newInstance();
            plugin.setEntityType(type);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create import plug-in of " + entityNumber, e);
        }
    }

    /** Called by the host when it creates the plug-in for an entity's import. */
    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> items = new ArrayList<>();
        for (String field : entityType.getFieldNames()) {
            if ("text".equals(entityType.getFieldType(field))) {
                String caption = entityType.getCaption(field);
                items.add(new ComboItem(new LocaleString(caption == null ? field : caption), field));
            }
        }
        return items;
    }
}
