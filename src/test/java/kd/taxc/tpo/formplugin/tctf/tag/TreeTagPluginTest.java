/*
 * Tests the tree tag edit form: a child's show types are copied from its parent and locked, while
 * a top-level system tag locks its key fields and hides save but leaves show types editable.
 */
package kd.taxc.tpo.formplugin.tctf.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.taxc.tpo.StoreTest;

public class TreeTagPluginTest extends StoreTest {
    @Test
    public void showTypesFollowTheParent() {
        // Three possible parents: two with show types "1,2" and "3", and a bare one with none.
        DynamicObject parent = save("tpo_tree_tag", "number", "P", "showtypies", "1,2");
        DynamicObject other = save("tpo_tree_tag", "number", "Q", "showtypies", "3");
        DynamicObject bare = save("tpo_tree_tag", "number", "R");
        FormView form = open(save("tpo_tree_tag", "number", "C", "parent", parent.getLong("id")));
        assertEquals("1,2", form.getModel().getValue("showtypies"));
        // Show types are locked on a child, while number stays enabled and save visible because
        // the tag is not a system tag.
        assertFalse(form.isEnabled("showtypies"));
        assertTrue(form.isEnabled("number") && form.isVisible("btn_save"));
        // Changing the parent copies its show types again; moving to the bare parent clears them
        // to null.
        form.getModel().setValue("parent", other.getLong("id"));
        assertEquals("3", form.getModel().getValue("showtypies"));
        form.getModel().setValue("parent", bare.getLong("id"));
        assertNull(form.getModel().getValue("showtypies"));
    }

    @Test
    public void topLevelSystemTagLocksKeyFieldsButNotShowTypes() {
        // No parent plus issystem true; the stored show types "5" stay as they are.
        FormView form = open(save("tpo_tree_tag", "number", "S", "showtypies", "5", "issystem", true));
        assertEquals("5", form.getModel().getValue("showtypies"));
        assertTrue(form.isEnabled("showtypies"));
        for (String key : new String[]{"number", "tag", "parent", "desc", "btn_save"}) {
            assertFalse(key, form.isEnabled(key));
        }
        assertFalse(form.isVisible("btn_save"));
    }

    private static FormView open(DynamicObject tag) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tpo_tree_tag");
        parameter.setPkId(tag.getLong("id"));
        return FormView.open(parameter);
    }
}
