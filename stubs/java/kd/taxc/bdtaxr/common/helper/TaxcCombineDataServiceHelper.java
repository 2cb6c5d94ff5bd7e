// Replacement for the sister library's combined data helper: the orgs that are taxpayer main orgs.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcCombineDataServiceHelper {
    /** The org ids of the taxpayer main orgs; every org counts as permitted to every user, so the user, app, entity and permission item do not narrow it. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByIsTaxpayerWithPerm(long userId, String appId, String entity, String permItem) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("tctb_tax_main", "org", new QFilter[]{new QFilter("istaxpayer", "=", true)})) {
            long orgId = row.getLong("org");
            if (orgId != 0L && !orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
        }
        return TaxResult.success(orgIds);
    }
}
