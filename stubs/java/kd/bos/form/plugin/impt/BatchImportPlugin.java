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

    /** The entity's import plug-ins from its metadata, each given the entity type, as the host creates them when an import starts. */
    public static List<BatchImportPlugin> create(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<BatchImportPlugin> plugins = new ArrayList<>();
        for (String name : type.getList("importPlugins")) {
            try {
                BatchImportPlugin plugin = (BatchImportPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setEntityType(type);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create import plug-in " + name, e);
            }
        }
        return plugins;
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
