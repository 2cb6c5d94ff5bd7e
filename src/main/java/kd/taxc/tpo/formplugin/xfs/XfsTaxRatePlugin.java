/*
 * Keeps the entry rows' sub dates aligned with the header dates and, before a toolbar save, may
 * rewrite the header end date. propertyChanged copies a changed startdate or enddate into
 * substartdate or subenddate on every row of entryentity. beforeItemClick is reached only because
 * registerListener subscribes to the tbmain toolbar, and it asks EndDateUpdateUtil whether the end
 * date needs replacing.
 */
package kd.taxc.tpo.formplugin.xfs;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tpo.common.utils.EndDateUpdateUtil;

import org.apache.commons.collections.CollectionUtils;

public class XfsTaxRatePlugin extends AbstractFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("startdate".equals(e.getProperty().getName())||"enddate".equals(e.getProperty().getName())) {
            // Maps the header field to its row counterpart, e.g. enddate to subenddate, and the
            // value is re-read from the model so all rows receive the current header value.
            String subFieldName = "startdate".equals(e.getProperty().getName()) ? "substartdate" : "subenddate";
            Object obj = getModel().getValue(e.getProperty().getName());
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel().getValue("entryentity");
            if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
                dynamicObjectCollection.stream().forEach(o-> o.set(subFieldName, obj));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if("bar_save".equals(itemKey)){
            Date enddate = (Date) getModel().getValue("enddate");
            // This runs in beforeItemClick, so the save that follows sees the adjusted end date.
            if(EndDateUpdateUtil.needUpdate(enddate)){
                getModel().setValue("enddate",EndDateUpdateUtil.calEndDate(enddate));
            }
        }
    }
}
