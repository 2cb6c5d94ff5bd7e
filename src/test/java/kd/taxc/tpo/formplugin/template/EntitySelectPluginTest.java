/*
 * Tests the entity select dialog that picks row and column fields for a template. open saves a
 * template type that lists two entity objects, bos_org and the dimension entity, and passes its id
 * and the wanted entity as custom params. Helpers read nodes of the rowtree and columntree
 * controls and check them, where index -1 means the tree's root and other indexes the root's
 * children. Tests check the combo items, tree contents, the map returned on submit, the swap done
 * by the change button, and the errors for an empty tree.
 */
package kd.taxc.tpo.formplugin.template;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tpo.StoreTest;

public class EntitySelectPluginTest extends StoreTest {
    private static final String DIM = "bdtaxr_dimension";

    /** Opens the dialog for a template type of bos_org and the dimension entity, asking for the latter. */
    private static FormView open() {
        // The type is saved first so that its generated id can be handed to the dialog.
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("bdtaxr_template_type");
        type.getDynamicObjectCollection("entities").addNew().set("fbasedataid", save("bos_entityobject", "number", "bos_org", "name", "Org"));
        type.getDynamicObjectCollection("entities").addNew().set("fbasedataid", save("bos_entityobject", "number", DIM, "name", "Dim"));
        SaveServiceHelper.save(new DynamicObject[]{type});
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tpo_entity_select");
        parameter.setCustomParam("templateType", type.getString("id"));
        parameter.setCustomParam("entityid", DIM);
        return FormView.open(parameter);
    }

    /**
     * Only the children of the first root node are returned.
     */
    private static List<TreeNode> children(FormView view, String tree) {
        return view.<TreeView>getControl(tree).getNodes().get(0).getChildren();
    }

    private static List<String> texts(FormView view, String tree) {
        return children(view, tree).stream().map(TreeNode::getText).collect(toList());
    }

    private static void check(FormView view, String tree, int child) {
        TreeView treeView = view.getControl(tree);
        treeView.checkNode(child < 0 ? treeView.getNodes().get(0) : children(view, tree).get(child));
    }

    /**
     * Returned row and column data are lists of maps, each carrying an id.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> ids(Object nodes) {
        return ((List<Map<String, Object>>) nodes).stream().map(n -> n.get("id")).collect(toList());
    }

    @Test
    public void submitReturnsTheCheckedFieldsOfTheChosenEntity() {
        FormView view = open();
        // The combo lists the entities in the order they were added to the template type.
        assertEquals(Arrays.asList("bos_org", DIM), view.<ComboEdit>getControl("entity_select").getComboItems().stream().map(i -> i.getValue()).collect(toList()));
        assertEquals(Arrays.asList("1.Sales", "2.Purchases"), texts(view, "rowtree"));
        // Column texts come in numeric order: "2.Amount" before "10.Tax", where string order would
        // put "10.Tax" first.
        assertEquals(Arrays.asList("2.Amount", "10.Tax"), texts(view, "columntree"));

        // The root is checked and then the second child (Purchases), yet only one row comes back,
        // with the id DIM#2: the entity id, #, and 2.
        check(view, "rowtree", -1);
        check(view, "rowtree", 1);
        check(view, "columntree", 0);
        view.getModel().setValue("rowfill", true);
        view.click("btn_submit");
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals(Arrays.asList(DIM + "#2"), ids(data.get("row")));
        // Column ids are plain field keys, not the entity#number form used for rows.
        assertEquals(Arrays.asList("amount"), ids(data.get("column")));
        // rowfill was set to true; columnfill was never touched and comes back false.
        assertEquals(Arrays.asList(true, false), Arrays.asList(data.get("rowfill"), data.get("columnfill")));
        assertEquals(DIM, data.get("entityid"));
        // The returned name is "Dimension", not the "Dim" saved on the entity object in open.
        assertEquals("Dimension", data.get("entityname"));
        assertTrue(view.isClosed());
    }

    @Test
    public void changeSwapsTheTreesAndSubmitNamesAnEmptyTree() {
        FormView view = open();
        // The change button swaps the contents of the two trees.
        view.click("button_change");
        assertEquals(Arrays.asList("2.Amount", "10.Tax"), texts(view, "rowtree"));
        assertEquals(Arrays.asList("1.Sales", "2.Purchases"), texts(view, "columntree"));

        // Checking only the root makes the first submit report no row fields; checking a child
        // then satisfies rows, so the second submit reports no column fields.
        check(view, "rowtree", -1);
        view.click("btn_submit");
        check(view, "rowtree", 0);
        view.click("btn_submit");
        assertEquals(Arrays.asList("请先选择行维字段", "请先选择列维字段"), view.getErrorNotifications());
        // The dialog stays open after either failed submit.
        assertFalse(view.isClosed());
    }
}
