/*
 * Rejects saving a record whose province, derived from its admindivision, already belongs to
 * another stored record. onPreparePropertys loads admindivision so the validator can read it. The
 * validator resolves province names through dealprovinceMap for the incoming records and for all
 * records returned by ZysTaxitemService.queryZysTaxitem. It then compares each incoming province
 * with the stored ones.
 */
package kd.taxc.tpo.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bd.admindivision.AdminDivisionDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.tpo.business.zys.ZysTaxitemService;

public class ZysTaxitemSaveOpPlugin extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without this field key the admindivision value would not be loaded on the data entities
        // the validator reads.
        e.getFieldKeys().add("admindivision");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            public void validate() {
                List<Long> dataAdmindivisionIds = Arrays.stream(this.dataEntities).map(o -> o.getDataEntity().getLong("admindivision")).collect(Collectors.toList());
                Map<Long, String> dataProvinceMap = this.dealprovinceMap(dataAdmindivisionIds);
                // Existing records are fetched once per validation and reused for every incoming
                // record.
                DynamicObjectCollection existObjects = ZysTaxitemService.queryZysTaxitem();
                List<Long> admindivisionIds = existObjects.stream().map(o -> o.getLong("admindivision")).collect(Collectors.toList());
                Map<Long, String> existProvinceMap = this.dealprovinceMap(admindivisionIds);
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    // The check is skipped when nothing is stored yet or when the incoming
                    // division resolved to no province.
                    if (!CollectionUtils.isEmpty(existObjects) && dynamicObject != null && dataProvinceMap.get(dynamicObject.getLong("admindivision")) != null) {
                        String province = dataProvinceMap.get(dynamicObject.getLong("admindivision"));
                        // Flags a record whose province already belongs to another existing
                        // record; a record is not compared with its own stored row. Two new records
                        // in the same batch are not compared with each other.
                        if (existObjects.stream().anyMatch(o -> o.getLong("id") != dynamicObject.getLong("id") && province.equals(existProvinceMap.get(o.getLong("admindivision"))))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("该“属地区域”已存在一条数据，请修改。", "ZysTaxitemSaveOpPlugin_0", "taxc-tpo", new Object[0]));
                        }
                    }
                }

            }

            // Looks up the path names of each division id and keeps the first name of each path as
            // its province. A null path maps to an empty string. A failed or empty lookup returns
            // an empty map, so no record is flagged.
            private Map<Long, String> dealprovinceMap(List<Long> admindivisionIds) {
                Map<Long, List<String>> locationMap = new HashMap<>();
                Map<Long, String> provinceMap = new HashMap<>();
                TaxResult<Map> taxResult = AdminDivisionDataServiceHelper.getPathNameByIds(admindivisionIds);
                if (taxResult.isSuccess() && EmptyCheckUtils.isNotEmpty(taxResult.getData())) {
                    locationMap = taxResult.getData();
                    locationMap.forEach((key, value) -> {
                        provinceMap.put(key, value != null ? value.get(0) : "");
                    });
                }

                return provinceMap;
            }
        });
    }
}
