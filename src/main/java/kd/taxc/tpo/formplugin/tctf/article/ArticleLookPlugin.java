/*
 * Fills a quick-look form once, when its data is created, from custom parameters passed by the
 * opening view. These set the title (into two fields), the release date parsed as yyyy-MM-dd, the
 * issued number, the organization and tag multi-basedata fields, and the rich-text body. It then
 * copies the attachments shown in the parent view's attachment panel into its own panel. The
 * change flag is reset after the prefill, so the form opens as unmodified.
 */
package kd.taxc.tpo.formplugin.tctf.article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

import org.apache.commons.collections4.CollectionUtils;

public class ArticleLookPlugin extends AbstractFormPlugin {
    private static final String TEXT = "text";
    private static final String ATTACHMENT_PANEL = "attachmentpanel";
    @Override
    public void afterCreateNewData(EventObject e) {
        setQuickLookValue();
    }

    private void setQuickLookValue() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        Map<String,Object> customParams = showParameter.getCustomParams();

        // Each parameter is cast straight to String, so a value of another type throws
        // ClassCastException.
        String texttitle = (String) customParams.get("texttitle");
        Date releasedate = DateUtils.stringToDate2((String) customParams.get("releasedate"), "yyyy-MM-dd");
        String issuednum = (String) customParams.get("issuednum");

        // The JSON round-trip converts whatever list form the parameter holds into List<Long>; a
        // missing key yields an empty or null list, which setMulBasedata ignores.
        List<Long> organIds = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(customParams.get("organIds")), Long.class);
        List<Long> totaltagIds = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(customParams.get("totaltagIds")), Long.class);
        String editText = (String) customParams.get("editText");

        // The same title fills both the editable "texttitle" and the display "titleshow" fields.
        getModel().setValue("texttitle", texttitle);
        getModel().setValue("titleshow", texttitle);
        getModel().setValue("releasedate", releasedate);
        getModel().setValue("issuednum", issuednum);

        setMulBasedata("organ",organIds);
        setMulBasedata("totaltags",totaltagIds);


        RichTextEditor edit = this.getView().getControl(TEXT);
        edit.setText(editText);
        // Clears the change flag before the early returns below, so the prefilled values do not
        // count as user edits even without a parent view or its attachment panel.
        this.getModel().setDataChanged(false);

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        AttachmentPanel parentPanel = parentView.getControl(ATTACHMENT_PANEL);
        if (parentPanel == null) {
            return;
        }
        List<Map<String, Object>> list = parentPanel.getAttachmentData();
        if(CollectionUtils.isNotEmpty(list)){
            AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENT_PANEL);
            // The parent panel's attachment maps are uploaded as-is into this form's panel of the
            // same key.
            attachmentPanel.upload(list);
        }
        // Clears the change flag again so the uploaded attachments do not count as user edits.
        this.getModel().setDataChanged(false);
    }
    /**
     * Replaces the field's rows with one row per requested id, in the given order, after loading
     * all matching tree tags in one query. An empty or null list leaves the field untouched.
     */
    private void setMulBasedata(String key, List<Long> tagIds){
        if(CollectionUtils.isEmpty(tagIds)){
            return;
        }
        MulBasedataDynamicObjectCollection mulBasedata = (MulBasedataDynamicObjectCollection) getModel().getValue(key);
        // Clearing first means repeated calls do not pile up rows.
        mulBasedata.clear();
        List<Long> idList = new ArrayList<>(tagIds);
        QFilter qFilter = new QFilter("id","in",idList);
        DynamicObject[] treeTags = BusinessDataServiceHelper.load("tpo_tree_tag",
                MetadataUtil.getAllFieldToQuery("tpo_tree_tag"),qFilter.toArray());
        // Grouping by id lets each requested id be looked up directly.
        Map<Long, List<DynamicObject>> map = Arrays.stream(treeTags).collect(Collectors.groupingBy(r -> r.getLong("id")));
        if(CollectionUtils.isNotEmpty(tagIds)) {
            for (Long id : idList) {
                DynamicObject dynamicObject = mulBasedata.addNew();
                List<DynamicObject> objects = map.getOrDefault(id, new ArrayList<>());
                // A row is linked only when exactly one loaded record has that id; otherwise the
                // new row stays with no basedata.
                if(objects.size()== 1) {
                    DynamicObject object = objects.get(0);
                    dynamicObject.set("fbasedataid", object);
                    dynamicObject.set("fbasedataid_id", id);
                }
            }
        }
        // Refreshes the field on screen, since rows were changed on the collection directly.
        getView().updateView(key);
    }
}
