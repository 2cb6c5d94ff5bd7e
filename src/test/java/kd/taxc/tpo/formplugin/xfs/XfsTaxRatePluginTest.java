/*
 * Tests the consumption tax rate form: header start and end dates are copied to every entry row,
 * and saving moves end dates to the last second of their day.
 */
package kd.taxc.tpo.formplugin.xfs;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tpo.StoreTest;

public class XfsTaxRatePluginTest extends StoreTest {
    @Test
    public void headerDatesGoToEveryRowAndSaveEndsTheDay() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tpo_xfs_taxrate");
        FormView view = FormView.open(parameter);
        DynamicObjectCollection rows = (DynamicObjectCollection) view.getModel().getValue("entryentity");
        // Rows are added before the dates are set, so the copy must reach rows that already exist.
        rows.addNew();
        rows.addNew();
        view.getModel().setValue("startdate", date("2024-01-01"));
        view.getModel().setValue("enddate", date("2024-12-31"));
        for (DynamicObject row : rows) {
            assertEquals(date("2024-01-01"), row.getDate("substartdate"));
            assertEquals(date("2024-12-31"), row.getDate("subenddate"));
        }

        view.itemClick("bar_save");
        // 2025-01-01 minus 1000 ms gives 2024-12-31 23:59:59, the expected saved end date.
        Date endOfDay = new Date(date("2025-01-01").getTime() - 1000);
        // The filter is null; the test saves only this one record, so index 0 is it.
        DynamicObject saved = BusinessDataServiceHelper.load("tpo_xfs_taxrate", "id", null)[0];
        assertEquals(endOfDay, saved.getDate("enddate"));
        // The second row is checked to show that rows past the first are saved with the copied
        // dates too.
        assertEquals(date("2024-01-01"), saved.getDynamicObjectCollection("entryentity").get(1).getDate("substartdate"));
        assertEquals(endOfDay, saved.getDynamicObjectCollection("entryentity").get(1).getDate("subenddate"));
    }
}
