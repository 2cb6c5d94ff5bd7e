/*
 * Tests the data export form. Picking an entity object in stdx shows an embedded list when the
 * entity is supported and only a tip otherwise. The zlexport operation writes the selected rows as
 * one SQL file, plus an XML file per formula value, into a zip that passes through
 * FileEncryptorUtil before caching. openAndPick saves an entity object with the given number and
 * sets it on the form; list reaches the embedded list through the page cache.
 */
package kd.taxc.tpo.formplugin.zldc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.taxc.bdtaxr.common.util.FileEncryptorUtil;
import kd.taxc.tpo.StoreTest;

public class DataExportPlugineTest extends StoreTest {
    private static final String TIP = "请选择要执行的数据。";

    private static FormView openAndPick(String entity) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tpo_dataexport_main");
        FormView view = FormView.open(param);
        view.getModel().setValue("stdx", save("bos_entityobject", "number", entity, "name", "Formulas").getLong("id"));
        return view;
    }

    private static BillList list(FormView view) {
        // The embedded list's page id is kept in the page cache under the key flexpanelap.
        return view.getView(view.getPageCache().get("flexpanelap")).getControl("billlistap");
    }

    @Test
    public void exportsSelectedRowsAsEncryptedZip() throws IOException {
        // F1 has a formula that should become its own XML file; F2's name contains an apostrophe
        // to test quoting.
        long a = save("tpo_formula_edit", "number", "F1", "name", "VAT", "formula", "<x>a+b</x>").getLong("id");
        long b = save("tpo_formula_edit", "number", "F2", "name", "it's").getLong("id");
        // F3 is saved but not selected, so it must not appear in the export.
        save("tpo_formula_edit", "number", "F3", "name", "Other");
        FormView view = openAndPick("tpo_formula_edit");
        assertTrue(view.isVisible("flexpanelap"));
        list(view).select(a, b);
        assertTrue(view.invokeOperation("zlexport"));

        Map<String, String> files = new HashMap<>();
        InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(view.getOpenedUrls().get(0));
        // Passing the cached bytes through encryptDecryptFile gives back the plain zip.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(FileEncryptorUtil.encryptDecryptFile(IOUtils.toByteArray(in))));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // The single .sql entry is stored under the key "sql" whatever its name.
            files.put(e.getName().endsWith(".sql") ? "sql" : e.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
        }
        // One SQL file and one XML file: F2 has no formula, so it gets no XML file.
        assertEquals(2, files.size());
        // XML names follow entity_id_field.xml.
        assertEquals("<x>a+b</x>", files.get("tpo_formula_edit_" + a + "_formula.xml"));
        String sql = files.get("sql");
        // Each row is deleted by id and then inserted with id, number and name; the apostrophe in
        // it's is doubled to it''s.
        assertTrue(sql.contains("DELETE FROM t_tpo_formula_edit WHERE id = " + a));
        assertTrue(sql.contains("INSERT INTO t_tpo_formula_edit (id, number, name) VALUES (" + a + ", 'F1', 'VAT');"));
        assertTrue(sql.contains("VALUES (" + b + ", 'F2', 'it''s');"));
        // The formula stays out of the SQL, and the unselected F3 is absent.
        assertFalse(sql.contains("F3") || sql.contains("a+b"));
    }

    @Test
    public void unsupportedEntityOrNoSelectionGivesTip() {
        // tpo_tag is not supported, so only a tip appears, the panel stays hidden and no form is
        // shown.
        FormView view = openAndPick("tpo_tag");
        assertEquals("当前“实体对象”暂不支持此功能。", view.getTipNotifications().get(0));
        assertFalse(view.isVisible("flexpanelap"));
        assertTrue(view.getShownForms().isEmpty());

        save("tpo_zspm", "number", "Z1", "name", "Z");
        view = openAndPick("tpo_zspm");
        // tpo_zspm is supported, but with no row selected the operation returns false, shows TIP
        // and opens nothing.
        assertFalse(view.invokeOperation("zlexport"));
        assertEquals(TIP, view.getTipNotifications().get(0));
        assertTrue(view.getOpenedUrls().isEmpty());
    }
}
