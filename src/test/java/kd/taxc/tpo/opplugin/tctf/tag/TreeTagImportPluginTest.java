/*
 * Checks that batch import for tree tags offers number as its only override key, compared as the
 * list's string form "[number]".
 */
package kd.taxc.tpo.opplugin.tctf.tag;

import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.taxc.tpo.StoreTest;

public class TreeTagImportPluginTest extends StoreTest {
    @Test
    public void onlyNumberIsOfferedAsOverrideKey() {
        BatchImportPlugin plugin = BatchImportPlugin.create("tpo_tree_tag").get(0);
        assertEquals("[number]", plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList()).toString());
    }
}
