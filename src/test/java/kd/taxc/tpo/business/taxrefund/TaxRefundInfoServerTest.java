/*
 * Tests TaxRefundInfoServer against tpo_tax_refund_info rows in the in-memory store. info builds a
 * complete refund map, refund stores rows directly with a period from the 15th of one month to the
 * 15th of another, and stored reads one field of every stored row in store order. failed asserts
 * that a response failed and that each error message mentions its declare number, then returns
 * those numbers.
 */
package kd.taxc.tpo.business.taxrefund;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tpo.StoreTest;
import kd.taxc.tpo.common.vo.ResultResponse;

public class TaxRefundInfoServerTest extends StoreTest {
    private static final String E = "tpo_tax_refund_info";
    private final TaxRefundInfoServer server = new TaxRefundInfoServer();

    private static Map<String, Object> info(String declarenum, String amount) {
        Date d = date("2024-01-01");
        Object[] values = {"declarenum", declarenum, "taxcategory", 11L, "org", 1L, "startdate", d, "enddate", d,
                "applicationdate", d, "currency", 1L, "refundableamount", new BigDecimal(amount), "taxoffice", "o",
                "declaretype", "zzs", "creator", 1L};
        Map<String, Object> info = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            info.put((String) values[i], values[i + 1]);
        }
        return info;
    }

    private static long refund(long org, long taxcategory, String type, int from, int to) {
        return save(E, "org", org, "taxcategory", taxcategory, "declaretype", type, "startdate", date("2024-0" + from + "-15"),
                "enddate", date("2024-0" + to + "-15")).getLong("id");
    }

    private static List<Object> stored(String key) {
        return Arrays.stream(BusinessDataServiceHelper.load(E, "id", null)).map(r -> r.get(key)).collect(Collectors.toList());
    }

    private static List<Object> failed(ResultResponse response) {
        assertFalse(response.getSuccess());
        List<Map<String, Object>> data = (List<Map<String, Object>>) response.getData();
        // Objects.toString turns a missing failnum into an empty string, which any message
        // contains, so an entry without a number passes this check.
        data.forEach(m -> assertTrue(m.get("errormsg").toString().contains(Objects.toString(m.get("failnum"), ""))));
        return data.stream().map(m -> m.get("failnum")).collect(Collectors.toList());
    }

    private List<Long> query(String... periods) {
        Map<Date, Date> map = new HashMap<>();
        for (int i = 0; i < periods.length; i += 2) {
            map.put(date(periods[i]), date(periods[i + 1]));
        }
        // Orgs 1 and 2, type zzs and category 11 are fixed; only the period map varies.
        return server.queryTaxRefundInfo(asList(1L, 2L), asList("zzs"), asList(11L), map);
    }

    @Test
    public void findsRefundsByOrgTaxTypeAndAnyWidenedPeriod() {
        // The rows for org 3, category 12 and type qysds each miss one fixed criterion and never
        // appear.
        long jan = refund(1, 11, "zzs", 1, 1);
        long feb = refund(1, 11, "zzs", 2, 2);
        long mar = refund(2, 11, "zzs", 3, 3);
        long span = refund(1, 11, "zzs", 1, 3);
        refund(3, 11, "zzs", 1, 1);
        refund(1, 12, "zzs", 1, 1);
        refund(1, 11, "qysds", 3, 3);
        // Each pair gives 2024-01-20 as key and 2024-01-10 as value, and likewise for March. The
        // January pair finds jan and the March pair finds mar, while feb and span, which reaches
        // both months, are expected to be absent.
        assertEquals(asList(jan, mar), query("2024-01-20", "2024-01-10", "2024-03-20", "2024-03-10"));
        assertEquals(asList(jan), query("2024-01-20", "2024-01-10"));
        // An empty period map applies no period condition, leaving the four rows that pass org,
        // type and category.
        assertEquals(asList(jan, feb, mar, span), query());
    }

    @Test
    public void savesValidRefundsWithNewBillNoAndFixedStatuses() {
        Map<String, Object> first = info("SB-1", "1200.50");
        // isvoucher comes in as 1, yet the check below expects billstatus C followed by zeros for
        // datasource, taxrefundstatus and isvoucher.
        first.put("isvoucher", "1");
        assertTrue(server.saveTaxRefundInfo(asList(first, info("SB-2", "88"))).getSuccess());
        // Two distinct, non-null bill numbers show that each saved row gets its own.
        assertEquals(2, new HashSet<>(stored("billno")).size());
        assertFalse(stored("billno").contains(null));
        for (DynamicObject row : BusinessDataServiceHelper.load(E, "id", null)) {
            assertEquals("C000", row.getString("billstatus") + row.get("datasource") + row.get("taxrefundstatus") + row.get("isvoucher"));
        }
    }

    @Test
    public void reportsEachBadRefundByDeclareNumber() {
        // SB-3 is stored first so that a second SB-3 counts as a duplicate.
        server.saveTaxRefundInfo(asList(info("SB-3", "1")));
        Map<String, Object> missing = info("SB-1", "1");
        missing.remove("currency");
        Map<String, Object> noNumber = info("SB-0", "1");
        noNumber.remove("declarenum");
        // The failures are a missing declarenum (reported with a null number), a missing currency,
        // an amount with 14 integer digits, and the duplicate SB-3. SB-4, with 13 integer digits
        // and 10 decimals, is stored.
        ResultResponse response = server.saveTaxRefundInfo(asList(noNumber, missing,
                info("SB-2", "12345678901234.5"), info("SB-3", "2"), info("SB-4", "1234567890123.0123456789")));
        assertEquals(asList(null, "SB-1", "SB-2", "SB-3"), failed(response));
        assertEquals("缺少申报表编号字段", ((List<Map<String, Object>>) response.getData()).get(0).get("errormsg"));
        // Only the earlier SB-3 and SB-4 are stored, so the failing maps do not stop the valid
        // one.
        assertEquals(asList("SB-3", "SB-4"), stored("declarenum"));
    }

    @Test
    public void saveOrUpdateReplacesRowsWithIdAndWritesVouchers() {
        server.saveTaxRefundInfo(asList(info("SB-1", "1")));
        Map<String, Object> update = info("SB-1", "5");
        // A map carrying an existing id updates that row in place instead of adding one.
        update.put("id", stored("id").get(0));
        // WRITTEN collects the ids passed to voucher writing. It is cleared so that only this
        // call's ids are compared.
        DapBuildVoucherCommonUtil.WRITTEN.clear();
        assertTrue(server.saveOrUpdateTaxRefund(asList(update, info("SB-2", "7"))).getSuccess());
        assertEquals(asList(new BigDecimal("5"), new BigDecimal("7")), stored("refundableamount"));
        assertEquals(update.get("id"), stored("id").get(0));
        assertNotNull(stored("billno").get(1));
        // Vouchers are written for both the updated row and the new row, in store order.
        assertEquals(stored("id"), DapBuildVoucherCommonUtil.WRITTEN);
    }

    @Test
    public void deleteKeepsRefundedOrVoucheredDeclarations() {
        // SB-1 has one refunded row and one that is not, SB-2 is vouchered, SB-3 has both flags at
        // 0, and SB-4 is not requested.
        save(E, "declarenum", "SB-1", "taxrefundstatus", "1");
        save(E, "declarenum", "SB-1", "taxrefundstatus", "0");
        save(E, "declarenum", "SB-2", "isvoucher", "1");
        save(E, "declarenum", "SB-3", "taxrefundstatus", "0", "isvoucher", "0");
        save(E, "declarenum", "SB-4", "isvoucher", "1");
        // One row that is refunded (status 1) or vouchered (isvoucher 1) keeps every row of its
        // declare number, so both SB-1 rows stay while SB-3 is deleted.
        assertEquals(asList("SB-1", "SB-2"), failed(server.deleteTaxRefundInfo(asList("SB-1", "SB-2", "SB-3"))));
        assertEquals(asList("SB-1", "SB-1", "SB-2", "SB-4"), stored("declarenum"));
    }
}
