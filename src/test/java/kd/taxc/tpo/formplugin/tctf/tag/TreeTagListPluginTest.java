/*
 * Checks that the tree tag list's whbq operation opens the plain tpo_tag list in a new main tab,
 * and that this list shows the saved tag.
 */
package kd.taxc.tpo.formplugin.tctf.tag;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tpo.StoreTest;

public class TreeTagListPluginTest extends StoreTest {
    @Test
    public void whbqOpensTagListInNewTab() {
        long tag = save("tpo_tag", "number", "T1").getLong("id");
        FormView list = FormView.open(ShowFormHelper.createShowListForm("tpo_tree_tag", false, 0, true));
        list.invokeOperation("whbq");
        // The cast holds because whbq is expected to show a list form first.
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        assertEquals("tpo_tag", shown.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        ListView tags = (ListView) list.getView(shown.getPageId());
        assertEquals(tag, tags.getRows().get(0).getLong("id"));
    }
}
