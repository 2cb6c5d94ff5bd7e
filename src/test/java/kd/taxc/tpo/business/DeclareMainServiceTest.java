/*
 * Tests NxxDeclareMainService over tcvat_nsrxx rows and MultiDeclareMainService over
 * tpo_declare_main rows, against a store that is emptied before each test. Helpers save rows with
 * only the fields a test needs, build org filters and parameter objects, and reduce results to id
 * lists so that assertions compare ids in store order. Both services' free-query tests share
 * eachCriterionNarrows. It saves three rows that differ in every criterion and checks that each
 * criterion alone selects the middle row.
 */
package kd.taxc.tpo.business;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.*;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.tpo.StoreTest;
import kd.taxc.tpo.business.declare.NxxDeclareMainService;
import kd.taxc.tpo.business.multidideclare.MultiDeclareMainService;

public class DeclareMainServiceTest extends StoreTest {
    /**
     * Table handle naming tpo_declare_main, which the multi-declaration lookups are run against.
     */
    private static final DeclareTable TSCOO1 = new DeclareTable("tpo_declare_main");

    private static long nsrxx(long org, String from, String to, String type) {
        return save("tcvat_nsrxx", "org", org, "skssqq", date(from), "skssqz", date(to), "type", type).getLong("id");
    }

    private static long multi(long org, String sourcebillno) {
        return save("tpo_declare_main", "org", org, "sourcebillno", sourcebillno).getLong("id");
    }

    private static List<QFilter> org(long id) {
        return asList(new QFilter("org", "=", id));
    }

    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The period always starts on 2024-01-01 and the declare type is nd. Only tax type, org and
     * end date vary.
     */
    private static DeclareMainDataParamsDto params(String taxType, long org, String to) {
        DeclareMainDataParamsDto p = new DeclareMainDataParamsDto();
        p.setTaxType(taxType);
        p.setOrgId(org);
        p.setStartDate(date("2024-01-01"));
        p.setEndDate(date(to));
        p.setDeclareType("nd");
        return p;
    }

    /**
     * Uses tax type qysds, the type whose queries are narrowed by org, period and type in
     * findsAnnualDeclarationsOfOrgInPeriod.
     */
    private static DynamicObject last(long org, String to) {
        return NxxDeclareMainService.queryLastDeclareMainWithinTaxPeriod(params("qysds", org, to));
    }

    /**
     * Row i, for i from 0 to 2, gets org i, type types[i] and status strings ending in i. Every
     * date on the row is set to the tenth of month i+1, so the February range and status s1 match
     * row 1 only.
     */
    private static void eachCriterionNarrows(String entity, String typeField, Object[] types, Function<DeclareMainTableQueryDto, DynamicObject[]> query) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Date t = date("2024-0" + (i + 1) + "-10");
            ids.add(save(entity, "org", (long) i, typeField, types[i], "createtime", t, "skssqq", t, "sbrq", t,
                    "paydate", t, "billstatus", "s" + i, "declarestatus", "s" + i, "paystatus", "s" + i).getLong("id"));
        }
        // A range whose two ends are both 2024-02-10 selects only the middle row's dates.
        Date[] d = {date("2024-02-10"), date("2024-02-10")};
        List<String> s = asList("s1");
        // Each consumer sets a single criterion on a fresh query object, so every criterion is
        // checked in isolation.
        for (Consumer<DeclareMainTableQueryDto> c : Arrays.<Consumer<DeclareMainTableQueryDto>>asList(q -> q.setOrgIds(asList(1L)),
                q -> q.setTypes(asList("t1")), q -> q.setCreateTime(d), q -> q.setSbsq(d), q -> q.setSbrq(d), q -> q.setPayDate(d),
                q -> q.setBillStatus(s), q -> q.setDeclareStatus(s), q -> q.setPayStatus(s))) {
            DeclareMainTableQueryDto q = new DeclareMainTableQueryDto();
            c.accept(q);
            assertEquals(ids.subList(1, 2), ids(query.apply(q)));
        }
        // An empty query object applies no criterion and must return all three rows in save order.
        assertEquals(ids, ids(query.apply(new DeclareMainTableQueryDto())));
    }

    @Test
    public void findsAnnualDeclarationsOfOrgInPeriod() {
        // Only this row matches for qysds. Org 2, a start of 2023-12-01 (before the 2024-01-01
        // period start) and type yj each rule out one of the other rows.
        long in = nsrxx(1, "2024-04-01", "2024-06-30", "nd");
        long other = nsrxx(2, "2024-04-01", "2024-06-30", "nd");
        nsrxx(1, "2023-12-01", "2024-06-30", "nd");
        nsrxx(1, "2024-04-01", "2024-06-30", "yj");
        assertEquals(asList(in), ids(NxxDeclareMainService.queryDeclareMain(params("qysds", 1, "2024-12-31"))));
        // For zzs the test expects all four rows, so org, period and type do not narrow that
        // result.
        assertEquals(4, NxxDeclareMainService.queryDeclareMain(params("zzs", 1, "2024-12-31")).length);
        assertEquals(other, (long) NxxDeclareMainService.queryDeclareMainId(org(2)));
        // When nothing matches, the result is 0 rather than null.
        assertEquals(0L, (long) NxxDeclareMainService.queryDeclareMainId(org(3)));
        assertEquals(date("2024-04-01"), NxxDeclareMainService.queryDeclareMainById(in).getDate("skssqq"));
        // The unknown id 9 is skipped.
        assertEquals(asList(in, other), ids(NxxDeclareMainService.queryDeclareMainByIds(asList(in, other, 9L))));
    }

    @Test
    public void lastAnnualDeclarationIsExactPeriodElseLatestEnd() {
        // For the 2024-12-31 query, exact matches the period exactly. For 2025-06-30 nothing
        // matches exactly. latest and exact share the end date 2024-12-31, and the fallback is
        // expected to return latest, the one saved first.
        nsrxx(1, "2024-01-01", "2024-03-31", "nd");
        long latest = nsrxx(1, "2024-07-01", "2024-12-31", "nd");
        long exact = nsrxx(1, "2024-01-01", "2024-12-31", "nd");
        assertEquals(exact, last(1, "2024-12-31").getLong("id"));
        assertEquals(latest, last(1, "2025-06-30").getLong("id"));
        // An org with no rows gives null.
        assertNull(last(9, "2024-12-31"));
    }

    @Test
    public void annualFreeQueryNarrowsByEachCriterion() {
        eachCriterionNarrows("tcvat_nsrxx", "type", new Object[]{"t0", "t1", "t2"}, NxxDeclareMainService::queryDeclareMainTable);
    }

    @Test
    public void annualModelVersionIsModel2() {
        long id = nsrxx(1, "2024-01-01", "2024-12-31", "nd");
        // Only ids that are found are keyed, so the unknown 9 is absent; annual rows map to
        // MODEL2.
        assertEquals(Collections.singletonMap(id, ModelVersionEnum.MODEL2.getVersion()), NxxDeclareMainService.getModelVersionByIds(asList(id, 9L)));
    }

    @Test
    public void findsMultiDeclarationsByIdAndFilterDroppingSourcedOnes() {
        // A sourcebillno of a single space counts as unsourced, while b carries SRC-1. other is a
        // tcvat_nsrxx row, used later with a second table handle.
        long a = multi(1, " ");
        long b = multi(2, "SRC-1");
        long other = save("tcvat_nsrxx", "sourcebillno", "SRC-2").getLong("id");
        assertEquals(b, (long) MultiDeclareMainService.queryDeclareMainId(TSCOO1, org(2)));
        assertEquals(0L, (long) MultiDeclareMainService.queryDeclareMainId(TSCOO1, org(3)));
        // A null table handle gives 0 here and null from queryDeclareMainById and
        // queryDeclareMainByIds.
        assertEquals(0L, (long) MultiDeclareMainService.queryDeclareMainId(null, org(2)));
        assertEquals(1L, MultiDeclareMainService.queryDeclareMainById(TSCOO1, a).getLong("org"));
        assertNull(MultiDeclareMainService.queryDeclareMainById(null, a));
        // b is dropped because it has a sourcebillno, although queryDeclareMainId still found it
        // by its org filter.
        assertEquals(asList(a), ids(MultiDeclareMainService.queryDeclareMainByIds(TSCOO1, asList(a, b, 9L))));
        assertEquals(0, MultiDeclareMainService.queryDeclareMainByIds(TSCOO1, asList(9L)).length);
        // With the tcvat_nsrxx handle the sourced row is kept.
        assertEquals(asList(other), ids(MultiDeclareMainService.queryDeclareMainByIds(new DeclareTable("tcvat_nsrxx"), asList(other))));
        assertNull(MultiDeclareMainService.queryDeclareMainByIds(null, asList(a, b)));
    }

    @Test
    public void multiFreeQueryNarrowsByEachCriterionWithoutSourcedRows() {
        // A sourced row that must appear in no result, including the unfiltered one.
        multi(1, "SRC-1");
        Object[] types = new Object[3];
        for (int i = 0; i < 3; i++) {
            // Template types are saved as rows and their ids are used as the templatetype values.
            // The criterion t1 is expected to pick the row whose type is numbered t1.
            types[i] = save("bdtaxr_template_type", "number", "t" + i).getLong("id");
        }
        eachCriterionNarrows("tpo_declare_main", "templatetype", types, MultiDeclareMainService::queryDeclareMainTable);
    }

    @Test
    public void multiModelVersionFollowsSourceBillNo() {
        long blank = multi(1, "");
        long sourced = multi(1, "SRC-1");
        Map<Long, String> v = MultiDeclareMainService.getModelVersionByIds(asList(blank, sourced, 9L));
        // A blank sourcebillno maps to MODEL3 and a sourced one to MODEL2; the unknown id 9 adds
        // no entry, so the size is 2.
        assertEquals(asList(ModelVersionEnum.MODEL3.getVersion(), ModelVersionEnum.MODEL2.getVersion(), 2), asList(v.get(blank), v.get(sourced), v.size()));
    }
}
