/*
 * Tests the tpo_bizdef list through a simulated list view. The new operation is refused while no
 * tree node is chosen. The dataSourceFilter custom parameter narrows both the group tree and the
 * rows to the VAT_JXDK_BQDK group.
 */
package kd.taxc.tpo.formplugin;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tpo.StoreTest;

public class BizDefListPluginTest extends StoreTest {
    /**
     * The parameter is set only when true, so the false case opens the list with no such parameter
     * at all.
     */
    private static ListView open(boolean dataSourceFilter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tpo_bizdef");
        if (dataSourceFilter) {
            parameter.setCustomParam("dataSourceFilter", true);
        }
        return (ListView) FormView.open(parameter);
    }

    @Test
    public void newIsRefusedAtTheRootOnly() {
        save("tpo_bizdef_group", "number", "VAT_JXDK_BQDK");
        ListView list = open(false);
        // With no current node the operation returns false and posts one error notification.
        assertFalse(list.invokeOperation("new"));
        assertEquals(1, list.getErrorNotifications().size());

        // Once the first tree node is chosen, new succeeds and adds no notification, so the count
        // stays 1.
        list.getTreeModel().setCurrentNodeId(list.getTreeNodes().get(0).getId());
        assertTrue(list.invokeOperation("new"));
        assertEquals(1, list.getErrorNotifications().size());
    }

    @Test
    public void dataSourceFilterNarrowsTreeAndList() {
        DynamicObject group = save("tpo_bizdef_group", "number", "VAT_JXDK_BQDK");
        DynamicObject other = save("tpo_bizdef_group", "number", "OTHER");
        save("tpo_bizdef", "number", "VAT_JXDK_BQDK_1", "group", group);
        save("tpo_bizdef", "number", "VAT_JXDK_BQDK_2", "group", group);
        // OTHER_1 belongs to another group, so only the filter can hide it.
        save("tpo_bizdef", "number", "OTHER_1", "group", other);

        ListView all = open(false);
        assertEquals(2, all.getTreeNodes().size());
        assertEquals(3, all.getRows().size());

        ListView narrowed = open(true);
        assertEquals(Arrays.asList("VAT_JXDK_BQDK"), narrowed.getTreeNodes().stream().map(n -> n.getText()).collect(toList()));
        // Only VAT_JXDK_BQDK_1 remains, so the filter also narrows rows within the group and not
        // just by group.
        assertEquals(Arrays.asList("VAT_JXDK_BQDK_1"), narrowed.getRows().stream().map(r -> r.getString("number")).collect(toList()));
    }
}
