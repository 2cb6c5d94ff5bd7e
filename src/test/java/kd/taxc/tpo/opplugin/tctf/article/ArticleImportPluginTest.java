/*
 * Checks that batch import for articles offers billno as its only override key; no stored data is
 * needed, so the class does not extend StoreTest.
 */
package kd.taxc.tpo.opplugin.tctf.article;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;

public class ArticleImportPluginTest {
    @Test
    public void articleImportOffersOnlyBillnoAsOverrideKey() {
        BatchImportPlugin plugin = BatchImportPlugin.create("tpo_tax_article").get(0);
        assertEquals(singletonList("billno"), plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
