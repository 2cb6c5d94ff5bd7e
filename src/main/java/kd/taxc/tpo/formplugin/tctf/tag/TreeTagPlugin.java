/*
 * Keeps a tree tag's showtypies in line with its parent tag, reading the parent's value from
 * tpo_tree_tag. Both after binding and when the parent changes, the parent's value is copied in.
 * Editing of key fields is disabled for system tags.
 */
package kd.taxc.tpo.formplugin.tctf.tag;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 树标签插件
 */
public class TreeTagPlugin extends AbstractFormPlugin{

    @Override
    public void afterBindData(EventObject e) {
        // 0 means no parent is set; the lookup then finds a row only if one has id 0.
        long parent = getModel().getValue("parent") == null ? 0L : getModel().getDataEntity(true).getLong("parent.id");
        QFilter qFilter = new QFilter("id", "=", parent);
        DynamicObject parentTag = QueryServiceHelper.queryOne("tpo_tree_tag", "id,showtypies", qFilter.toArray());
        if(parentTag!= null){
            if (StringUtils.isNotEmpty(parentTag.getString("showtypies"))) {
                // The value is copied only when the parent's is non-empty, but the field is locked
                // whenever a parent row is found.
                getModel().setValue("showtypies", parentTag.get("showtypies"));
            }
            getView().setEnable(false, "showtypies");
        }else {
            getView().setEnable(true, "showtypies");
        }

        boolean issystem = getModel().getDataEntity(true).getBoolean("issystem");
        getView().setEnable(!issystem,new String[]{"number","tag","parent","desc","btn_save"});
        getView().setVisible(!issystem,new String[]{"btn_save"});
        // The values set here are not marked as user edits, so opening a record does not leave it
        // dirty.
        getModel().setDataChanged(false);
    }

    private void setShowTypiesByParent() {
        long parent = getModel().getValue("parent") == null ? 0L : getModel().getDataEntity(true).getLong("parent.id");
        QFilter qFilter = new QFilter("id", "=", parent);
        DynamicObject parentTag = QueryServiceHelper.queryOne("tpo_tree_tag", "id,showtypies", qFilter.toArray());

        // Unlike afterBindData, this writes null when there is no parent or its value is empty,
        // which clears the field, and it leaves the field's enabled state unchanged.
        String showtypies = parentTag!= null && StringUtils.isNotEmpty(parentTag.getString("showtypies")) ? parentTag.getString("showtypies") : null;
        getModel().setValue("showtypies", showtypies);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if("parent".equalsIgnoreCase(name)){
            setShowTypiesByParent();
        }
    }
}
