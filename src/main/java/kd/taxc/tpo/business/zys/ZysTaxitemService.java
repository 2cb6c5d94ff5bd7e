/*
 * Reads the enabled rows of the tpo_zys_taxitem entity through the platform query helper,
 * returning only their id and admindivision fields.
 */
package kd.taxc.tpo.business.zys;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ZysTaxitemService {


    public static DynamicObjectCollection queryZysTaxitem(){
        return QueryServiceHelper.query("tpo_zys_taxitem", "id,admindivision", new QFilter[]{new QFilter("enable","=","1")});
    }
}
