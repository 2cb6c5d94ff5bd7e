// Replacement for the sister library's admin division helper: the names along a division's parent chain.
package kd.taxc.bdtaxr.common.helper.bd.admindivision;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class AdminDivisionDataServiceHelper {
    /** Division id to its path names, top first (index 0 = province); ids with no stored division are left out. */
    @SuppressWarnings("rawtypes")
    public static TaxResult<Map> getPathNameByIds(List<Long> ids) {
        Map<Long, List<String>> paths = new HashMap<>();
        for (Long id : ids) {
            LinkedList<String> names = new LinkedList<>();
            long current = id;
            while (current != 0L) {
                DynamicObject row = QueryServiceHelper.queryOne("bd_admindivision", "name,parent", new QFilter[]{new QFilter("id", "=", current)});
                if (row == null) {
                    break;
                }
                names.addFirst(row.getString("name"));
                current = row.getLong("parent");
            }
            if (!names.isEmpty()) {
                paths.put(id, names);
            }
        }
        return TaxResult.success(paths);
    }
}
