/*
 * Checks that getStrategyByGroupId returns INCOME for one known group id and DEFAULT for an
 * unknown or null id, and reads one strategy's list columns by field key and caption.
 */
package kd.taxc.tpo.common.enums;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;

public class RuleTypeStrategyEnumTest {
    @Test
    public void strategyByGroupIdAndItsColumns() {
        assertSame(RuleTypeStrategyEnum.INCOME, RuleTypeStrategyEnum.getStrategyByGroupId("1870263476069751808"));
        assertSame(RuleTypeStrategyEnum.DEFAULT, RuleTypeStrategyEnum.getStrategyByGroupId("1"));
        assertSame(RuleTypeStrategyEnum.DEFAULT, RuleTypeStrategyEnum.getStrategyByGroupId(null));
        Map<String, String> columns = new HashMap<>();
        // Collects each column's field key and locale caption; the cast expects ListColumn
        // instances.
        for (IListColumn column : RuleTypeStrategyEnum.getStrategyByGroupId("1890632930188217344").getListColumnByRuleType()) {
            columns.put(((ListColumn) column).getListFieldKey(), ((ListColumn) column).getCaption().getLocaleValue());
        }
        assertEquals(new HashSet<>(Arrays.asList("rulename.taxation.name", "rulename.taxrate.name", "rulename.jzjt")), columns.keySet());
        assertEquals("即征即退业务", columns.get("rulename.jzjt"));
        // DEFAULT supplies no extra columns.
        assertTrue(RuleTypeStrategyEnum.DEFAULT.getListColumnByRuleType().isEmpty());
    }
}
