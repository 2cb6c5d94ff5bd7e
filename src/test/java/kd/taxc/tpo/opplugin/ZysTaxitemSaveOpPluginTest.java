/*
 * Tests the tax item save operation, which refuses an item when another item already covers a
 * division under the same province. division saves admin divisions, with parent 0 for a province.
 * saveItem runs the save operation and returns its messages, where an empty list means accepted.
 */
package kd.taxc.tpo.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tpo.StoreTest;

public class ZysTaxitemSaveOpPluginTest extends StoreTest {
    private static long division(String name, long parent) {
        return save("bd_admindivision", "name", name, "parent", parent).getLong("id");
    }

    private static List<String> saveItem(DynamicObject item) {
        return OperationServiceHelper.executeOperate("save", "tpo_zys_taxitem", new DynamicObject[]{item}, OperateOption.create()).getMessages();
    }

    private static DynamicObject item(long division) {
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("tpo_zys_taxitem");
        item.set("admindivision", division);
        return item;
    }

    @Test
    public void newItemInCoveredProvinceIsRefused() {
        long province = division("Province A", 0L);
        // This first item is saved straight to the store, so it skips the operation's check and
        // simply occupies Province A.
        SaveServiceHelper.save(new DynamicObject[]{item(division("City A1", province))});
        long town = division("Town", division("City A2", province));
        // Town sits under City A2, not City A1, yet it is refused because both cities share
        // Province A.
        assertEquals(Collections.singletonList("该“属地区域”已存在一条数据，请修改。"), saveItem(item(town)));
        // Province B holds no item yet, so its city is accepted.
        assertTrue(saveItem(item(division("City B1", division("Province B", 0L)))).isEmpty());
        long provinceC = division("Province C", 0L);
        // An existing item in the free Province C is loaded, so the check also applies when a
        // stored item moves into a covered province.
        DynamicObject moved = BusinessDataServiceHelper.loadSingle(save("tpo_zys_taxitem", "admindivision", provinceC, "enable", true).getLong("id"), "tpo_zys_taxitem");
        moved.set("admindivision", town);
        assertEquals(Collections.singletonList("该“属地区域”已存在一条数据，请修改。"), saveItem(moved));
    }

    @Test
    public void updateAndDisabledCoverAreNotRefused() {
        long province = division("Province A", 0L);
        DynamicObject stored = save("tpo_zys_taxitem", "admindivision", province, "enable", true);
        DynamicObject update = BusinessDataServiceHelper.loadSingle(stored.getLong("id"), "tpo_zys_taxitem");
        update.set("admindivision", division("City A1", province));
        // Moving an item within its own province is accepted, so the item being saved does not
        // count against itself.
        assertTrue(saveItem(update).isEmpty());
        long other = division("Province B", 0L);
        // A disabled item in Province B does not block a new item there.
        save("tpo_zys_taxitem", "admindivision", other, "enable", false);
        assertTrue(saveItem(item(division("City B1", other))).isEmpty());
    }
}
