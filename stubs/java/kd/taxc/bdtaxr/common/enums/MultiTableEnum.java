// Replacement for the sister library's multi-dimension declare tables: main and detail entity per model.
package kd.taxc.bdtaxr.common.enums;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public enum MultiTableEnum {
    TSCOO1("tpo_declare_main", "tpo_declare_detail");

    /** Preset model id (decimal text) to model number; the model number is the constant's name. */
    public static final Map<String, String> MODEL_MAP;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("1000001", TSCOO1.name());
        MODEL_MAP = Collections.unmodifiableMap(map);
    }

    private final String declareMainTable;
    private final String declareDetailTable;

    MultiTableEnum(String declareMainTable, String declareDetailTable) {
        this.declareMainTable = declareMainTable;
        this.declareDetailTable = declareDetailTable;
    }

    public static MultiTableEnum getMultiTableByModelNumber(String modelNumber) {
        for (MultiTableEnum table : values()) {
            if (table.name().equals(modelNumber)) {
                return table;
            }
        }
        return null;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }

    public String getDeclareDetailTabled() {
        return declareDetailTable;
    }
}
