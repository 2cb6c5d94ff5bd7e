// Replacement for the sister library's template helper: a template type's dimension entities and field texts.
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TemplateUtils {
    private static final Collection<String> BASE_FIELDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "id", "number", "name", "creator", "createtime", "modifier", "modifytime", "status", "enable")));

    /** Entity number to name of the template type's dimension entities (field entities, of bos_entityobject), in their order. */
    public static Map<String, String> queryEntityByTypeId(String typeId) {
        Map<String, String> entities = new LinkedHashMap<>();
        if (typeId == null || typeId.trim().isEmpty()) {
            return entities;
        }
        DynamicObject type = BusinessDataServiceHelper.loadSingle(typeId.trim(), "bdtaxr_template_type");
        if (type != null) {
            for (DynamicObject row : type.getDynamicObjectCollection("entities")) {
                String number = (String) row.get("fbasedataid.number");
                if (number != null) {
                    entities.put(number, (String) row.get("fbasedataid.name"));
                }
            }
        }
        return entities;
    }

    /** The caption as shown in a tree: surrounding blanks removed, a leading number (used for sorting) kept. */
    public static String getFieldName(String caption) {
        return caption == null ? null : caption.trim();
    }

    /** The base fields that are never offered as dimension columns. */
    public static Collection<String> getBaseFieldLast() {
        return BASE_FIELDS;
    }
}
