/*
 * Removes the enable field from both the scheme and the common filter columns of this list after
 * the base class has built them, so users cannot filter by it.
 */
package kd.taxc.tpo.formplugin.zys;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class ZysTaxitemListPlugin extends AbstractListPlugin {

    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<String> hideList = new ArrayList<>();
        hideList.add("enable");
        args.getSchemeFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
        args.getCommonFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
    }
}
