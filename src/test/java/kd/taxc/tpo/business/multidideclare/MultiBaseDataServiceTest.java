/*
 * Tests the reference checks of MultiBaseDataService, which ask whether base data ids appear as
 * values in declaration detail cells tied to a rule style naming that entity. cell saves the whole
 * chain for one cell. That chain is a rule style with cell type 5 and a formula naming the entity,
 * a report item at row 1, column 2, a template rule style linking both to a template, a
 * declaration main that is bound or not to that template, and a detail row holding the value.
 */
package kd.taxc.tpo.business.multidideclare;

import static java.util.Arrays.asList;
import static kd.taxc.tpo.business.multidideclare.MultiBaseDataService.*;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import kd.bos.db.MemoryStore;
import kd.taxc.tpo.StoreTest;

public class MultiBaseDataServiceTest extends StoreTest {
    private static final Long MODEL = 1000001L;

    private static void cell(String entity, boolean enable, boolean bound, String value) {
        // The formula JSON's val names the entity, for example {"val":"bd_customer"}.
        long style = save("tpo_rule_style", "model", MODEL, "celltype", "5", "formula", "{\"val\":\"" + entity + "\"}").getLong("id");
        long item = save("tpo_report_item", "model", MODEL, "enable", enable, "row", 1L, "col", 2L).getLong("id");
        long template = MemoryStore.newId();
        save("tpo_template_rule_style", "model", MODEL, "template", template, "reportitem", item, "formula", style);
        // Unbound mains store templateid 0, so their detail cell belongs to no template.
        long main = save("tpo_declare_main", "templateid", bound ? template : 0L).getLong("id");
        save("tpo_declare_detail", "entryid", main, "row", 1L, "column", 2L, "value", value);
    }

    @Test
    public void findsBaseDataInBoundCellsByIdOrAmongJoinedIds() {
        cell("bd_customer", true, true, "101");
        // Several ids in one cell are joined with the ideographic comma, and each id is matched on
        // its own.
        cell("bd_customer", true, true, "201、202");
        cell("bd_customer", false, true, "301");
        cell("bd_customer", true, false, "302");
        cell("bd_supplier", true, true, "303");
        assertTrue(checkReference("bd_customer", asList(101L)));
        assertTrue(checkReference("bd_customer", asList(202L)));
        // Nothing matches here: 20 is not found inside the 201、202 cell, so whole ids are
        // compared. 301 sits in a disabled item, 302 in an unbound main and 303 under bd_supplier.
        assertFalse(checkReference("bd_customer", asList(20L, 301L, 302L, 303L)));
        // An empty id list gives false.
        assertFalse(checkReference("bd_customer", new ArrayList<>()));
        Map<String, List<Long>> batch = new HashMap<>();
        batch.put("bd_customer", asList(301L, 202L));
        batch.put("bd_supplier", asList(101L));
        // The batch result is keyed by entity, and TreeMap sorts the keys to give a stable string.
        assertEquals("{bd_customer=true, bd_supplier=false}", new TreeMap<>(checkReferenceBatch(batch)).toString());
        // checkSingleReference answers once for each id.
        assertEquals("{101=true, 202=true, 301=false}", new TreeMap<>(checkSingleReference("bd_customer", asList(101L, 202L, 301L))).toString());
    }

    @Test
    public void modelIdByNumber() {
        long id = save("tpo_model", "number", "TSCOO1").getLong("id");
        assertEquals(id, (long) queryModelIdByNumber("TSCOO1"));
        // An unknown number yields 0.
        assertEquals(0L, (long) queryModelIdByNumber("none"));
    }
}
