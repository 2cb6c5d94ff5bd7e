/*
 * Runs the tpo_tree_tag "save" operation against records built through the helpers below and
 * checks what it stores and what it refuses. One test builds a four-level chain and expects the
 * saved node to take its tag's name, with the parent's showtypies pushed onto that node and every
 * node beneath it. The other test expects a repeated tag under one parent, and a record marked
 * issystem, to fail with one fixed message each.
 */
package kd.taxc.tpo.opplugin.tctf.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tpo.StoreTest;

public class TreeTagOpTest extends StoreTest {
    private static long tag(String name) {
        return save("tpo_tag", "name", name).getLong("id");
    }

    /**
     * The root node is given parent 0L, and showtypies is a comma-wrapped list that may be null.
     */
    private static long treeTag(long tag, long parent, String showtypies) {
        return save("tpo_tree_tag", "tag", tag, "parent", parent, "showtypies", showtypies).getLong("id");
    }

    private static DynamicObject load(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "tpo_tree_tag");
    }

    /**
     * Executes "save" on a single object with default options; getMessages() holds the refusal
     * text the second test compares.
     */
    private static OperationResult run(DynamicObject treeTag) {
        return OperationServiceHelper.executeOperate("save", "tpo_tree_tag", new DynamicObject[]{treeTag}, OperateOption.create());
    }

    @Test
    public void savedTagTakesNameAndParentShowTypesDownToDescendants() {
        long parent = treeTag(tag("Area"), 0L, ",article,policy,");
        // The lower nodes start with ",old," or null, so the later check proves their values were
        // replaced, not kept.
        long saved = treeTag(tag("City"), parent, ",old,");
        long child = treeTag(tag("Town"), saved, ",old,");
        long grandchild = treeTag(tag("Street"), child, null);
        // The node is reloaded after the run so the assertions read what the operation stored.
        assertTrue(run(load(saved)).isSuccess());
        assertEquals("City", load(saved).getString("name"));
        for (long id : new long[]{saved, child, grandchild}) {
            assertEquals(",article,policy,", load(id).getString("showtypies"));
        }
    }

    @Test
    public void duplicateUnderParentAndSystemTagAreRefused() {
        long parent = treeTag(tag("Area"), 0L, ",article,");
        long city = tag("City");
        treeTag(city, parent, ",article,");
        // This is a new, unsaved object pairing City with the same parent, which triggers the
        // duplicate message.
        DynamicObject twice = BusinessDataServiceHelper.newDynamicObject("tpo_tree_tag");
        twice.set("tag", city);
        twice.set("parent", parent);
        assertEquals(Collections.singletonList("该上级标签下，“City”标签已存在，请重新选择。"), run(twice).getMessages());
        // An unused tag removes the duplicate, so the single expected message is the system-data
        // one alone.
        twice.set("tag", tag("Town"));
        twice.set("issystem", true);
        assertEquals(Collections.singletonList("系统预置数据，不能编辑。"), run(twice).getMessages());
    }
}
