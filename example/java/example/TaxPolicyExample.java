/*
 * Runs a demonstration against the platform's service helpers. Two tag rows are saved directly,
 * then a parent and a child tree tag are saved through the "save" operation of tpo_tree_tag, and
 * every stored tree tag is printed. Next, two refund maps are built with refund, saved through
 * TaxRefundInfoServer, and refund ids are queried for one org, tax type and category over a period
 * map. Order matters: the tree tags read the tag ids, and the child is built only after the
 * parent's save because it reads the parent's id.
 */
package example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.taxc.tpo.business.taxrefund.TaxRefundInfoServer;
import kd.taxc.tpo.common.vo.ResultResponse;

/**
 * Plays the host's part: saves tags, saves tree tags through the host's save operation (so the
 * tree tag op plug-in runs), then saves and finds tax refund records.
 */
public class TaxPolicyExample {
    public static void main(String[] args) throws Exception {
        DynamicObject areaTag = newRow("tpo_tag", "number", "area", "name", "Area");
        DynamicObject cityTag = newRow("tpo_tag", "number", "city", "name", "City");
        SaveServiceHelper.save(new DynamicObject[]{areaTag, cityTag});

        // showtypies is written with leading and trailing commas. The name field is never set
        // here, so the printed name is whatever the save wrote.
        DynamicObject parent = newRow("tpo_tree_tag", "number", "area_s", "tag", areaTag.getLong("id"),
                "showtypies", ",article,", "enable", true);
        print(OperationServiceHelper.executeOperate("save", "tpo_tree_tag", new DynamicObject[]{parent}, OperateOption.create()));
        // Built after the parent's save because it reads the parent's id. It is marked as a leaf
        // and given no showtypies.
        DynamicObject child = newRow("tpo_tree_tag", "number", "city_s", "tag", cityTag.getLong("id"),
                "parent", parent.getLong("id"), "enable", true, "isleaf", true);
        print(OperationServiceHelper.executeOperate("save", "tpo_tree_tag", new DynamicObject[]{child}, OperateOption.create()));
        // An empty QFilter array applies no condition, so every stored tree tag is listed.
        for (DynamicObject tag : QueryServiceHelper.query("tpo_tree_tag", "id,number,name,parent,showtypies", new QFilter[0])) {
            System.out.println("tree tag " + tag.getString("number") + ": name=" + tag.getString("name")
                    + ", parent=" + tag.getLong("parent") + ", showtypies=" + tag.getString("showtypies"));
        }

        // yyyy-MM-dd parses each date at midnight in the default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        TaxRefundInfoServer server = new TaxRefundInfoServer();
        // Both refunds get org 7 and category 11 through refund(). Only the declare number, period
        // and amount differ.
        ResultResponse saved = server.saveTaxRefundInfo(Arrays.asList(
                refund("SB-001", 11L, day.parse("2024-01-01"), day.parse("2024-01-31"), "1200.50"),
                refund("SB-002", 11L, day.parse("2024-02-01"), day.parse("2024-02-29"), "88")));
        System.out.println("refunds saved: " + saved.getSuccess());
        // Each entry is one period, with the start date as key and the end date as value; here
        // 2024-01-15 to 2024-02-10.
        Map<Date, Date> periods = new HashMap<>();
        periods.put(day.parse("2024-01-15"), day.parse("2024-02-10"));
        List<Long> found = server.queryTaxRefundInfo(Collections.singletonList(7L), Collections.singletonList("zzs"),
                Collections.singletonList(11L), periods);
        System.out.println("refund ids found: " + found);
    }

    /**
     * Fills every key the save reads. Org, currency, creator, tax office and declare type are
     * fixed, and the application date reuses the end date.
     */
    private static Map<String, Object> refund(String declarenum, Long taxcategory, Date start, Date end, String amount) {
        Map<String, Object> info = new HashMap<>();
        info.put("declarenum", declarenum);
        info.put("taxcategory", taxcategory);
        info.put("org", 7L);
        info.put("startdate", start);
        info.put("enddate", end);
        info.put("applicationdate", end);
        info.put("currency", 1L);
        info.put("refundableamount", new BigDecimal(amount));
        info.put("taxoffice", "Tax office");
        info.put("declaretype", "zzs");
        info.put("creator", 1L);
        return info;
    }

    /**
     * values alternates field name and value. An odd count throws ArrayIndexOutOfBoundsException
     * on the last name, and a non-String name throws ClassCastException.
     */
    private static DynamicObject newRow(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * Prints ok, or the operation's messages when it failed.
     */
    private static void print(OperationResult result) {
        System.out.println("save tree tag: " + (result.isSuccess() ? "ok" : result.getMessages()));
    }
}
