/*
 * Tests that the tax item list leaves the enable field out of its filter panel: both scheme and
 * common filter columns hold only admindivision.
 */
package kd.taxc.tpo.formplugin.zys;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tpo.StoreTest;

public class ZysTaxitemListPluginTest extends StoreTest {
    @Test
    public void listOffersNoEnableFilter() {
        save("tpo_zys_taxitem", "enable", true);
        ListView list = (ListView) FormView.open(ShowFormHelper.createShowListForm("tpo_zys_taxitem", false, 0, true));
        FilterContainerInitArgs args = list.getFilterContainer();
        // The one saved row is still listed, so dropping the filter does not hide data.
        assertEquals(1, list.getRows().size());
        assertEquals("[admindivision]", names(args.getSchemeFilterColumns()));
        assertEquals("[admindivision]", names(args.getCommonFilterColumns()));
    }

    /**
     * Field names are joined in list form, e.g. "[admindivision]".
     */
    private static String names(List<FilterColumn> columns) {
        return columns.stream().map(FilterColumn::getFieldName).collect(Collectors.toList()).toString();
    }
}
