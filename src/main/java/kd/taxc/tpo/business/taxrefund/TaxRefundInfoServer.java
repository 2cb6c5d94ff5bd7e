/*
 * Validates, stores, looks up and removes tax refund information records of one entity through the
 * platform's query, save and delete helpers. Callers pass each record as a field map.
 * saveTaxRefundInfo and saveOrUpdateTaxRefund run each map through a shared check chain: required
 * keys, then amount digit limits, then a duplicate test on declare number plus tax category. They
 * write only the entries that pass and return the failures as a list of maps holding failnum and
 * errormsg. deleteTaxRefundInfo removes records by declare number, except those already refunded
 * or with a voucher generated, and queryTaxRefundInfo returns the ids matching organisation, tax
 * type, declare type and period filters.
 */
package kd.taxc.tpo.business.taxrefund;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.common.vo.ResultResponse;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description 退税信息模型服务接口
 */
public class TaxRefundInfoServer {
    /**
     * Entity form id shared by every query, save, delete, metadata and bill-number call below;
     * changing it moves all of them to another entity.
     */
    private String entityName = "tpo_tax_refund_info";

    private static Log logger = LogFactory.getLog(TaxRefundInfoServer.class);

    /**
     * @param orgIds        组织id集合
     * @param declareTypes  申报表类型集合
     * @param taxTypes      税种id集合
     * @param periods       申报周期
     * @description 退税信息查询接口
     */
    public List<Long> queryTaxRefundInfo(List<Long> orgIds, List<String> declareTypes, List<Long> taxTypes, Map<Date, Date> periods) {
        // All filters in this list are combined with AND by the query, and the three list filters
        // are always added, so each argument list restricts the result.
        List<QFilter> qFilters = new ArrayList<>();
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        QFilter taxTypeFilter = new QFilter("taxcategory", "in", taxTypes);
        QFilter declareTypeFilter = new QFilter("declaretype", "in", declareTypes);
        qFilters.add(orgFilter);
        qFilters.add(taxTypeFilter);
        qFilters.add(declareTypeFilter);
        // periods must not be null; an empty map adds no date restriction, so records of any
        // period match.
        if (CollectionUtils.isNotEmpty(periods.entrySet())) {
            List<QFilter> dateFilters = new ArrayList<>();
            // Each entry is one period: the first day of the key's month is a lower bound on
            // startdate and the last day of the value's month an upper bound on enddate, so a key
            // anywhere in one month and a value anywhere in a later month match records lying
            // wholly inside those whole months.
            periods.forEach((key, value) -> {
                QFilter startdateQ = new QFilter("startdate", ">=", DateUtils.getFirstDateOfMonth(key));
                QFilter enddateQ = new QFilter("enddate", "<=", DateUtils.getLastDateOfMonth(value));
                dateFilters.add(startdateQ.and(enddateQ));
            });
            // The per-period ranges are joined with OR so a record inside any one of the given
            // periods matches; the joined filter is then ANDed with the org, tax and declare-type
            // filters.
            QFilter dateFilter = dateFilters.get(0);
            for (int i = 1; i < dateFilters.size(); i++) {
                dateFilter.or(dateFilters.get(i));
            }
            qFilters.add(dateFilter);
        }
        // Only the id column is read, so the caller gets primary keys and must load the records
        // itself if it needs their fields.
        DynamicObjectCollection collection = QueryServiceHelper.query(entityName, "id", qFilters.toArray(new QFilter[0]));
        return collection.stream().map(c -> c.getLong("id")).collect(Collectors.toList());
    }

    /**
     * @description 退税信息保存接口
     * @param taxRefundInfoList 退税参数列表
     */
    public ResultResponse saveTaxRefundInfo(List<Map<String, Object>> taxRefundInfoList) {
        List<Map<String, Object>> enableSaveInfoList = new ArrayList<>(taxRefundInfoList.size());
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Each entry is checked on its own; a failing entry only adds its failnum/errormsg map to
        // resultList and does not stop the others, so a batch can be partly saved.
        for (Map<String, Object> taxRefundInfo : taxRefundInfoList) {
            ResultResponse checkResult = checkTaxRefundInfo(taxRefundInfo);
            if (!checkResult.getSuccess()) {
                // Every failing check returns a map as its data, which makes this cast hold;
                // successful checks may return Boolean.TRUE, but that value is never cast.
                resultList.add((Map<String, Object>) checkResult.getData());
                continue;
            }
            enableSaveInfoList.add(taxRefundInfo);
        }
        // Valid entries are saved even when other entries in the same call failed.
        if (CollectionUtils.isNotEmpty(enableSaveInfoList)) {
            save(enableSaveInfoList);
        }
        // The fail response carries only the rejected entries; entries saved in the same call are
        // not listed, so the caller learns of them only by their absence.
        if (CollectionUtils.isNotEmpty(resultList)) {
            return ResultResponse.fail("fail", resultList);
        }
        return ResultResponse.success("ok", resultList);
    }

    /**
     * Same flow as saveTaxRefundInfo, but entries with an id skip the duplicate test and
     * saveOrUpdate replaces such records instead of creating new ones with fixed defaults.
     */
    public ResultResponse saveOrUpdateTaxRefund(List<Map<String, Object>> taxRefundInfoList) {
        List<Map<String, Object>> enableSaveInfoList = new ArrayList<>(taxRefundInfoList.size());
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> taxRefundInfo : taxRefundInfoList) {
            ResultResponse checkResult = checkTaxRefundInfoForSaveOrUpdate(taxRefundInfo);
            if (!checkResult.getSuccess()) {
                resultList.add((Map<String, Object>) checkResult.getData());
                continue;
            }
            enableSaveInfoList.add(taxRefundInfo);
        }
        if (CollectionUtils.isNotEmpty(enableSaveInfoList)) {
            saveOrUpdate(enableSaveInfoList);
        }
        if (CollectionUtils.isNotEmpty(resultList)) {
            return ResultResponse.fail("fail", resultList);
        }
        return ResultResponse.success("ok", resultList);
    }
    /**
     * @param declareNumList 申报表编码列表
     * @description 退税信息删除接口
     */
    public ResultResponse deleteTaxRefundInfo(List<String> declareNumList) {
        logger.info("需删除编码集合deleteDeclareNumList：%s", String.join(",", declareNumList));
        // 判断退税信息是否可删除 税金处理=已退税或生成凭证已生成的不能删除
        QFilter statusFilter = new QFilter("taxrefundstatus", "=", "1").or("isvoucher", "=", "1");
        // Only records that match a requested declare number and are refunded or have a voucher
        // are read; these are the ones kept back, and each of them produces exactly one error
        // entry below.
        DynamicObjectCollection notDelRefundInfos = QueryServiceHelper.query(entityName, "id,declarenum,taxrefundstatus,isvoucher", new QFilter[]{new QFilter("declarenum", "in", declareNumList), statusFilter});
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (DynamicObject taxRefundInfo : notDelRefundInfos) {
            Map<String, Object> resultMap = new HashMap<>();
            String declarenum = taxRefundInfo.getString("declarenum");
            // The refunded state is tested first and continue skips the voucher test, so a record
            // that is both refunded and vouchered reports only the first message.
            if ("1".equals(taxRefundInfo.getString("taxrefundstatus"))) {
                resultMap.put("errormsg", String.format(ResManager.loadKDString("操作失败。申报表编号：%s 的下游退税信息为未退税或未生成凭证时才能操作", "TaxRefundInfoServer_0", "taxc-tpo"), declarenum));
                resultMap.put("failnum", declarenum);
                resultList.add(resultMap);
                continue;
            }
            if ("1".equals(taxRefundInfo.getString("isvoucher"))) {
                resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s 退税信息凭证状态为已生成凭证不允许删除", "TaxRefundInfoServer_1", "taxc-tpo"), declarenum));
                resultMap.put("failnum", declarenum);
                resultList.add(resultMap);
            }
        }

        // A declare number is withheld if any of its records is blocked, so every record under
        // that number stays; e.g. two tax categories under one number where only one is refunded
        // keeps both.
        List<String> notDelDeclareNum = notDelRefundInfos.stream().map(e -> e.getString("declarenum")).collect(Collectors.toList());
        // Numbers passed in that have no record stay in canDelDeclareNum; the delete simply
        // matches nothing for them.
        List<String> canDelDeclareNum = declareNumList.stream().filter(e -> !notDelDeclareNum.contains(e)).collect(Collectors.toList());
        logger.info("可删除编码集合deleteDeclareNumList：%s", String.join(",", canDelDeclareNum));
        // 根据申报表编号删除退税信息
        DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("declarenum", "in", canDelDeclareNum)});
        // Deletable records are already removed when a fail response is returned, and the response
        // lists only the blocked numbers.
        if (CollectionUtils.isNotEmpty(resultList)) {
            return ResultResponse.fail("fail", resultList);
        }
        return ResultResponse.success("ok", resultList);
    }

    /**
     * @param enableSaveInfoList 格式校验通过的退税参数
     * @description 退税信息保存接口
     */
    private void save(List<Map<String, Object>> enableSaveInfoList) {
        List<DynamicObject> saveObjectList = new ArrayList<>(enableSaveInfoList.size());
        for (Map<String, Object> taxRefundInfo : enableSaveInfoList) {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entityName);
            // Every map key is copied as a field name onto the new object, so keys must be field
            // names of the entity; the fixed fields set below overwrite any caller value for them.
            taxRefundInfo.forEach(object::set);
            String billno = DeclareServiceHelper.generateSBBNo(entityName);
            object.set("billno", billno);
            // New records always start as status C, data source 0, not refunded and without a
            // voucher, which is the state deleteTaxRefundInfo accepts for deletion.
            object.set("billstatus", "C");
            object.set("datasource", "0");
            object.set("taxrefundstatus", "0");
            object.set("isvoucher", "0");
            saveObjectList.add(object);
        }
        SaveServiceHelper.save(saveObjectList.toArray(new DynamicObject[0]));
    }

    private void saveOrUpdate(List<Map<String, Object>> enableSaveInfoList) {
        logger.info("saveOrUpdate，enableSaveInfoList:{}",enableSaveInfoList.size());
        List<Object> ids = new ArrayList<>(enableSaveInfoList.size());
        List<DynamicObject> saveObjectList = new ArrayList<>(enableSaveInfoList.size());
        for (Map<String, Object> taxRefundInfo : enableSaveInfoList) {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entityName);
            taxRefundInfo.forEach(object::set);
            // Entries without an id are new and get a generated bill number; entries with an id
            // keep whatever billno the map holds and are collected for deletion.
            if(Objects.isNull(taxRefundInfo.get("id"))){
                String billno = DeclareServiceHelper.generateSBBNo(entityName);
                object.set("billno", billno);
            } else {
                ids.add(taxRefundInfo.get("id"));
            }

            saveObjectList.add(object);
        }

        // Records with the given ids are deleted before the save, so each updated entry is written
        // as a full replacement built from its map, and fields absent from the map are not carried
        // over from the old record.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        if(CollectionUtils.isNotEmpty(ids)){
            DeleteServiceHelper.delete(entityType,ids.toArray());
        }
        // Unlike save, no status, data source, refund or voucher values are set here, so those
        // fields come only from the maps or from what newDynamicObject starts them with.
        if(CollectionUtils.isNotEmpty(saveObjectList)){
            logger.info("CollectionUtils.isNotEmpty(saveObjectList)");
            Object[] save = SaveServiceHelper.save(saveObjectList.toArray(new DynamicObject[0]));
            if(save!=null){
                logger.info("save != null");
                List<Long> pkIdList = new ArrayList<>(16);
                // Each save result element is cast to DynamicObject to read the id the saved
                // record ended up with, including ids assigned to new entries.
                for (Object o : save) {
                    DynamicObject obj= (DynamicObject)o;
                    pkIdList.add(obj.getLong("id"));
                }
                // The saved ids are passed to DapBuildVoucherCommonUtil for the audit operation
                // with INSERTWRITE; its result is only logged and does not change what the method
                // does.
                Boolean audit = DapBuildVoucherCommonUtil.executeWriteBillDBOperation(entityName, "audit",pkIdList, DapBuildVoucherCommonUtil.executeType.INSERTWRITE);
                logger.info("凭证白名单，entity:{},id:{},result:{}", entityName,pkIdList.toArray(),audit);
            }
        }



    }

    /**
     * @param taxRefundInfo 输入参数
     * @description 退税信息校验
     */
    private ResultResponse checkTaxRefundInfo(Map<String, Object> taxRefundInfo) {
        // Checks stop at the first failure. checkField must run first because it rejects a null
        // refundableamount before checkAmountField calls toString on it. The database lookup runs
        // last, so malformed entries never reach it.
        ResultResponse checkFieldResult = checkField(taxRefundInfo);
        if (!checkFieldResult.getSuccess()) {
            return checkFieldResult;
        }
        ResultResponse checkAmountFieldResult = checkAmountField(taxRefundInfo);
        if (!checkAmountFieldResult.getSuccess()) {
            return checkAmountFieldResult;
        }
        ResultResponse existData = checkExistData(taxRefundInfo);
        if (!existData.getSuccess()) {
            return existData;
        }
        return ResultResponse.success("ok", Boolean.TRUE);
    }

    private ResultResponse checkTaxRefundInfoForSaveOrUpdate(Map<String, Object> taxRefundInfo) {
        ResultResponse checkFieldResult = checkField(taxRefundInfo);
        if (!checkFieldResult.getSuccess()) {
            return checkFieldResult;
        }
        ResultResponse checkAmountFieldResult = checkAmountField(taxRefundInfo);
        if (!checkAmountFieldResult.getSuccess()) {
            return checkAmountFieldResult;
        }
        // 仅新增数据（无id）做重复校验
        if(Objects.isNull(taxRefundInfo.get("id"))){
            // An entry with an id replaces its own record in saveOrUpdate, so a stored record with
            // the same declare number and tax category is expected there and not treated as a
            // duplicate.
            ResultResponse existData = checkExistData(taxRefundInfo);
            if (!existData.getSuccess()) {
                return existData;
            }
        }
        return ResultResponse.success("ok", Boolean.TRUE);
    }

    /**
     * @param taxRefundInfo 输入参数
     * @description 申报表编号、税种重复校验
     */
    private ResultResponse checkExistData(Map<String, Object> taxRefundInfo) {
        // declarenum must be a String and taxcategory a Long in the map, or these casts throw; the
        // pair forms the uniqueness key for a refund record.
        String declarenum = (String) taxRefundInfo.get("declarenum");
        Long taxcategory = (Long) taxRefundInfo.get("taxcategory");
        QFilter filter = new QFilter("declarenum", "=", declarenum).and("taxcategory", "=", taxcategory);
        boolean exists = QueryServiceHelper.exists(entityName, new QFilter[]{filter});
        Map<String, Object> resultMap = new HashMap<>();
        // A match yields a failure map with failnum and errormsg; success returns an empty map.
        if (exists) {
            resultMap.put("failnum", declarenum);
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，已经生成过对应的退税信息数据，无需再次生成", "TaxRefundInfoServer_2", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        return ResultResponse.success("ok", resultMap);
    }

    /**
     * @param taxRefundInfo 输入参数
     * @description 应退金额校验
     */
    private ResultResponse checkAmountField(Map<String, Object> taxRefundInfo) {
        Map<String, Object> resultMap = new HashMap<>();
        // refundableamount must be a BigDecimal; checkField has already rejected null.
        BigDecimal refundableamount = (BigDecimal) taxRefundInfo.get("refundableamount");
        String declarenum = (String) taxRefundInfo.get("declarenum");
        String amountStr = refundableamount.toString();
        // Splitting on the literal dot gives the integer characters and, if present, the fraction
        // digits; e.g. 12345678901234.5 has 14 integer characters and fails the first test, while
        // 1.12345678901 has 11 fraction digits and fails the second. A leading minus sign counts
        // toward the integer length.
        String[] amountArr = amountStr.split("[.]");
        resultMap.put("failnum", declarenum);
        if (amountArr[0].length() > 13) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，应退金额整数位不得超过13位", "TaxRefundInfoServer_3", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        // A whole number such as 100 has no dot, so amountArr has one element and only the integer
        // limit applies.
        if (amountArr.length > 1 && amountArr[1].length() > 10) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，应退金额小数位不得超过10位", "TaxRefundInfoServer_4", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        return ResultResponse.success("ok", Boolean.TRUE);
    }

    /**
     * @param taxRefundInfo 输入参数
     * @description 正常参数必录字段
     */
    private ResultResponse checkField(Map<String, Object> taxRefundInfo) {
        // Only the presence of each key is checked, so a key mapped to null passes this check,
        // except the refundable amount, which the amount check reads and must not be null.
        Set<String> keySet = taxRefundInfo.keySet();
        // failnum is set once the declare number is known and stays in the map for every later
        // failure.
        Map<String, Object> resultMap = new HashMap<>();
        // Without a declare number there is nothing to report against, so failnum stays empty.
        if (!keySet.contains("declarenum")) {
            resultMap.put("errormsg", ResManager.loadKDString("缺少申报表编号字段", "TaxRefundInfoServer_5", "taxc-tpo"));
            return ResultResponse.fail("fail", resultMap);
        }
        String declarenum = (String) taxRefundInfo.get("declarenum");
        resultMap.put("failnum", declarenum);
        // Keys are checked in a fixed order and only the first missing one is reported, so a
        // caller fixing errors may need several rounds.
        if (!keySet.contains("taxcategory")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少税种字段", "TaxRefundInfoServer_6", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("org")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少组织字段", "TaxRefundInfoServer_7", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("startdate")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少所属税期起字段", "TaxRefundInfoServer_8", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("enddate")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少所属税期止字段", "TaxRefundInfoServer_9", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("applicationdate")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少申请日期字段", "TaxRefundInfoServer_10", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("currency")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少币别字段", "TaxRefundInfoServer_11", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (taxRefundInfo.get("refundableamount") == null) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少应退金额字段", "TaxRefundInfoServer_12", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("taxoffice")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少税务机关字段", "TaxRefundInfoServer_13", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("declaretype")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少申报表类型字段", "TaxRefundInfoServer_14", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        if (!keySet.contains("creator")) {
            resultMap.put("errormsg", String.format(ResManager.loadKDString("申报编号：%s ，缺少创建人字段", "TaxRefundInfoServer_15", "taxc-tpo"), declarenum));
            return ResultResponse.fail("fail", resultMap);
        }
        // Success returns the map holding only failnum, which callers never read because they use
        // a check's data only when it failed.
        return ResultResponse.success("ok", resultMap);
    }
}
