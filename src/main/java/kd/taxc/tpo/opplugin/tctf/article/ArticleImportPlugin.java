/*
 * Sets up batch import of tax articles so batches are not forced, and keeps only the inherited
 * overridable field whose value is billno.
 */
package kd.taxc.tpo.opplugin.tctf.article;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * @pdoc
 * 涉税文章 单据数据导入插件
 */
public class ArticleImportPlugin extends BatchImportPlugin {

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
        // The match ignores case, so an item valued BILLNO is kept too; every other item is
        // dropped.
        return super.getOverrideFieldsConfig().stream()
                .filter(comboItem -> "billno".equalsIgnoreCase(comboItem.getValue()))
                .collect(Collectors.toList());
    }
}
