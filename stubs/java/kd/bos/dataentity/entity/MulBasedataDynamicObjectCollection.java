// Stand-in for the host platform's multi-basedata value: rows holding fbasedataid (the referenced object) and fbasedataid_id.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private final String field;
    private final String refEntity;

    public MulBasedataDynamicObjectCollection(String field, String refEntity) {
        super(rowType(field, refEntity));
        this.field = field;
        this.refEntity = refEntity;
    }

    private static MainEntityType rowType(String field, String refEntity) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("fbasedataid", "basedata:" + refEntity);
        fields.put("fbasedataid_id", "long");
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("fields", fields);
        return new MainEntityType(field, meta);
    }

    @Override
    DynamicObjectCollection emptyCopy() {
        return new MulBasedataDynamicObjectCollection(field, refEntity);
    }
}
