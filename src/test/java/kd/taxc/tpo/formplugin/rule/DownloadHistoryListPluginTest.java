/*
 * Tests the tpo_download_history list. Rows show only for orgs marked as taxpayers in
 * tctb_tax_main, a hyperlink opens the form of the rule group's strategy, and the ruleNumber
 * custom parameter keeps one rule's rows. saveHistory must run first; it stores in income and
 * otherGroup the ids of the two rows expected to show.
 */
package kd.taxc.tpo.formplugin.rule;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tpo.StoreTest;

public class DownloadHistoryListPluginTest extends StoreTest {
    private long income;
    private long otherGroup;

    /** Org A is a taxpayer, B is not; R1 is in the INCOME group, R2 in an unknown group. */
    private void saveHistory() {
        DynamicObject a = save("bos_org", "number", "A");
        DynamicObject b = save("bos_org", "number", "B");
        save("tctb_tax_main", "org", a, "istaxpayer", true);
        save("tctb_tax_main", "org", b, "istaxpayer", false);
        // The group id is the one that RuleTypeStrategyEnumTest maps to INCOME. ruledetail_tag
        // holds the value that is later passed to the opened form.
        DynamicObject r1 = save("tpo_rule", "number", "R1", "ruledetail_tag", "detail",
                "group", save("tpo_rule_group", "id", 1870263476069751808L));
        // A group saved without an id matches no strategy.
        DynamicObject r2 = save("tpo_rule", "number", "R2", "group", save("tpo_rule_group"));
        income = save("tpo_download_history", "org", a, "sourserule", r1).getLong("id");
        otherGroup = save("tpo_download_history", "org", a, "sourserule", r2).getLong("id");
        // Org B is not a taxpayer, so this row must not show.
        save("tpo_download_history", "org", b, "sourserule", r1);
    }

    private static ListView open(String ruleNumber) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tpo_download_history");
        if (ruleNumber != null) {
            parameter.setCustomParam("ruleNumber", ruleNumber);
        }
        return (ListView) FormView.open(parameter);
    }

    private static List<Long> ids(ListView list) {
        return list.getRows().stream().map(r -> r.getLong("id")).collect(toList());
    }

    @Test
    public void listShowsTaxpayerOrgRowsAndLinkOpensTheGroupForm() {
        saveHistory();
        ListView list = open(null);
        assertEquals(Arrays.asList(income, otherGroup), ids(list));

        // The click opens tcvat_rule_income with the history id as pk and the rule's
        // ruledetail_tag as ruledetail.
        list.clickHyperLink(income);
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("tcvat_rule_income", shown.getFormId());
        assertEquals(income, shown.getPkId());
        assertEquals("detail", shown.getCustomParam("ruledetail"));

        // The group with no strategy opens nothing, so the count of shown forms stays 1.
        list.clickHyperLink(otherGroup);
        assertEquals(1, list.getShownForms().size());
    }

    @Test
    public void ruleNumberKeepsOnlyThatRulesRows() {
        saveHistory();
        // Filtering by R1 leaves only R1's taxpayer row.
        assertEquals(Arrays.asList(income), ids(open("R1")));
    }
}
