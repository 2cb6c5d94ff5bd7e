package kd.taxc.tpo.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.taxc.tpo.StoreTest;

public class MalTransInnerTest extends StoreTest {
    @Test
    public void textWithQuoteIsEscaped() throws Exception {
        long id = save("tpo_formula_temp_edit", "number", "T'1", "name", "it's", "formula", "a'b").getLong("id");
        Map<String, Object> result = MalTransInner.generateSQL("tpo_formula_temp_edit", new String[]{String.valueOf(id)});
        assertTrue(result.get("sql").toString().contains("VALUES (" + id + ", 'T''1', 'it''s');"));
        assertEquals("a'b", ((Map<?, ?>) result.get("xml")).get("tpo_formula_temp_edit_" + id + "_formula.xml").toString());
    }
}
