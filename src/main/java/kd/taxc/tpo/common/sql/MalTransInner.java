/*
 * Turns selected rows of an entity into a SQL script. generateSQL loads the rows by primary key
 * through the entity's metadata, then writes for each row a DELETE by id followed by an INSERT
 * into the table named by the entity's alias. Field values become SQL literals through literal.
 * Values of largetext fields go into separate in-memory writers keyed by file name, and fields of
 * type entry or mulbasedata are left out entirely.
 */
package kd.taxc.tpo.common.sql;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 资料导出：生成实体数据的迁移脚本
 */
public class MalTransInner {

    /**
     * Loads the selected rows of the entity and writes, for each row, a delete and then an insert
     * into the entity's table. Long-text values are left out of the script and returned as files.
     *
     * @param number 实体编码
     * @param pks    选中行主键
     * @return "sql": the script; "xml": file name to StringWriter, one per long-text value
     */
    public static Map<String, Object> generateSQL(String number, String[] pks) throws Exception {
        MainEntityType type = EntityMetadataCache.getDataEntityType(number);
        // Each pk string is parsed with Long.valueOf, so a non-numeric key throws
        // NumberFormatException before anything loads.
        DynamicObject[] rows = BusinessDataServiceHelper.load(Arrays.stream(pks).map(Long::valueOf).toArray(), type);
        String table = type.getAlias();
        StringBuilder sql = new StringBuilder();
        HashMap<String, StringWriter> xml = new HashMap<>();
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            List<String> columns = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // id always heads the column list, whatever getFieldNames returns.
            columns.add("id");
            values.add(String.valueOf(id));
            for (String field : type.getFieldNames()) {
                String fieldType = type.getFieldType(field);
                // A null largetext value produces neither a file nor a column.
                if ("largetext".equals(fieldType)) {
                    String text = row.getString(field);
                    if (text != null) {
                        StringWriter writer = new StringWriter();
                        writer.write(text);
                        // Example: entity tpo_rule, id 42 and field content give
                        // tpo_rule_42_content.xml.
                        xml.put(String.format("%s_%s_%s.xml", number, id, field), writer);
                    }
                } else if (!"entry".equals(fieldType) && !fieldType.startsWith("mulbasedata:")) {
                    columns.add(field);
                    values.add(literal(row.get(field)));
                }
            }
            // The DELETE comes first, so running the script on a database that already holds the
            // row replaces that row instead of adding a duplicate id.
            sql.append(String.format("DELETE FROM %s WHERE id = %s;%n", table, id));
            sql.append(String.format("INSERT INTO %s (%s) VALUES (%s);%n", table, String.join(", ", columns), String.join(", ", values)));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sql", sql);
        result.put("xml", xml);
        return result;
    }

    /**
     * Referenced rows become their id, booleans become '1' or '0', and numbers are left unquoted.
     * Dates use yyyy-MM-dd HH:mm:ss in the default time zone. Anything else is quoted with each
     * single quote doubled, so it's becomes 'it''s'.
     */
    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        // BigDecimal is checked before Number so that toPlainString avoids exponent form; for
        // example, 1E+3 is written as 1000.
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
