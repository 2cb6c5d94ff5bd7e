/*
 * Sets up batch import of tree tags so batches are not forced, and keeps only the inherited
 * overridable field whose value is number.
 */
package kd.taxc.tpo.opplugin.tctf.tag;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * @pdoc
 * 树形标签 单据数据导入插件
 */
public class TreeTagImportPlugin extends BatchImportPlugin {

    /**
     * 导入时不强制批量提交
     */
    protected boolean isForceBatch() {
        return false;
    }

    /**
     * 导入时可以覆盖的字段配置
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        // The match ignores case. Any item not valued number is left out of the override choices.
        return super.getOverrideFieldsConfig().stream()
                .filter(comboItem -> "number".equalsIgnoreCase(comboItem.getValue()))
                .collect(Collectors.toList());
    }
}
