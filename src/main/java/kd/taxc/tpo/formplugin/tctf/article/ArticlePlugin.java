/*
 * Sets up the article form: seven tag fields have their selection dialogs limited to enabled tags
 * under the root tags configured for each field, and the rich-text editor is kept in step with a
 * stored text field. The editor is filled from LARGETEXT_TAG after binding, and its text is copied
 * back only before save or submit. The quick-look operation gathers title, release date, issue
 * number, organ and total tag ids and the editor's current text. It passes them as custom
 * parameters to a tpo_tax_article_look form opened in a new main tab.
 */
package kd.taxc.tpo.formplugin.tctf.article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.common.enums.ArticleFieldTagEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ArticlePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Model field holding the article body; afterBindData copies it into the editor and
     * beforeDoOperation copies the editor back into it.
     */
    private static final String LARGETEXT_TAG = "largetext_tag";
    private static final String TEXT = "text";
    private static final String QUICK_LOOK = "quicklook";

    @Override
    public void registerListener(EventObject e) {
        // Each key must name a MulBasedataEdit control because of the cast below, and this list
        // must match the one in beforeF7Select for the filtering to apply.
        List<String> keys = Arrays.asList("filetypes","taxtypes","areas","industries","others","influences","organ");
        for (String key : keys) {
            MulBasedataEdit control = getView().getControl(key);
            control.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Filters in two stages: it first finds the enabled non-leaf tree tags whose tag.number is a
     * configured root, then expands each to all its descendants in memory, and finally limits both
     * the dialog's list and tree to those ids.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        List<QFilter> qFilters = new ArrayList<>(8);
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        List<String> tagRootNumbers = new ArrayList<>(8);
        List<String> keys = Arrays.asList("filetypes","taxtypes","areas","industries","others","influences","organ");
        String name = null;
        if(keys.contains(fieldKey)){
            ArticleFieldTagEnum articleFieldEnum =  ArticleFieldTagEnum.getEnumMetaByFieldKey(fieldKey);
            if(articleFieldEnum!=null){
                name = articleFieldEnum.getDesc().loadKDString();
                // If the field has no enum entry, tagRootNumbers stays the empty list and name
                // stays null, so no caption is set.
                tagRootNumbers = articleFieldEnum.getTagRootNumbers();
            }
            QFilter qFilter = new QFilter("tag.number", "in", tagRootNumbers)
                    .and("enable", "=", true)
                    .and("isleaf", "=", false);
            DynamicObjectCollection treeTag = QueryServiceHelper.query("tpo_tree_tag", "id,number,tag.number", qFilter.toArray());
            List<Long> ids = treeTag.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
            Set<Long> childIds = new HashSet<>(8);
            if(CollectionUtils.isNotEmpty(ids)){
                // Every tag row is loaded once, so the recursive walk below runs in memory instead
                // of querying once per level.
                DynamicObjectCollection allTags = QueryServiceHelper.query("tpo_tree_tag", "id,name,number,parent", new QFilter("id","!=",0L).toArray());
                // All walks share childIds, so a tag reached from two roots is kept once; when ids
                // is empty, childIds stays empty and is still used in the id filter.
                ids.forEach(id -> getChildIdsIncludeSelf(id,allTags,childIds));
            }
            qFilters.add(new QFilter("enable", "=", true));
            qFilters.add(new QFilter("id", "in", childIds));
            // The pattern needs commas on both sides of article, so a value like
            // ",notice,article," matches and a bare "article" does not.
            qFilters.add(new QFilter("showtypies","like","%,article,%"));
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
            // The leaf condition is added to the list filters only, so the tree can still show
            // branch tags while the list offers only leaf rows.
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("isleaf", "=", true));
            formShowParameter.getTreeFilterParameter().getQFilters().addAll(qFilters);
            if(StringUtils.isNotEmpty(name)){
                formShowParameter.setCaption(name);
            }
        }
    }

    /**
     * 根据父级id获取所有子id
     * @param parentId 父级id
     * @param allTags 所有标签
     * @param childIdsIncludeSelf 所有子id集合
     */
    private void getChildIdsIncludeSelf(Long parentId,List<DynamicObject> allTags,Set<Long> childIdsIncludeSelf) {
        // With no tags loaded the method returns before adding parentId, so even the root is left
        // out.
        if(CollectionUtils.isEmpty(allTags)){
            return;
        }
        childIdsIncludeSelf.add(parentId);
        // Children are the rows whose parent equals parentId, so a tag is only reached through its
        // chain of parent links.
        List<DynamicObject> childTags = allTags.stream().filter(m -> parentId.compareTo(m.getLong("parent")) == 0).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(childTags)){
            return;
        }
        // Depth-first walk; for parent links 1→2→3, a call with 1 adds 1, then 2, recurses on 2
        // and adds 3, giving {1,2,3}, and the repeated adds are absorbed by the set.
        for (DynamicObject childTag : childTags) {
            long id = childTag.getLong("id");
            childIdsIncludeSelf.add(id);
            getChildIdsIncludeSelf(id,allTags,childIdsIncludeSelf);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        RichTextEditor edit = getView().getControl(TEXT);
        edit.setText((String) getModel().getValue(LARGETEXT_TAG));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate operate = (FormOperate) e.getSource();
        String key = operate.getOperateKey();
        // Other operations leave LARGETEXT_TAG at its last bound value, so editor changes are
        // stored only through save or submit.
        if("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)){
            RichTextEditor edit = getView().getControl(TEXT);
            getModel().setValue(LARGETEXT_TAG,edit.getText());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(QUICK_LOOK.equalsIgnoreCase(operateKey)){
            BillShowParameter showParameter = new BillShowParameter();
            DynamicObject dyo = getModel().getDataEntity(true);
            String title = dyo.getString("texttitle");
            String releaseDate = DateUtils.format(dyo.getDate("releasedate"),"yyyy-MM-dd");

            String issuednum = dyo.getString("issuednum");
            List<Long> organIds = getTagIds("organ");
            List<Long> totalTagIds = getTagIds("totaltags");
            RichTextEditor edit = getView().getControl(TEXT);
            // The editor's current text is used, so the preview shows edits that have not been
            // saved yet.
            String editText = edit.getText();
            Map<String, Object> customParams = new HashMap<>(8);
            customParams.put("texttitle",title);
            customParams.put("releasedate",releaseDate);
            customParams.put("issuednum",issuednum);
            customParams.put("organIds",organIds);
            customParams.put("totaltagIds",totalTagIds);
            customParams.put("editText",editText);
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setBillStatus(BillOperationStatus.ADDNEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("tpo_tax_article_look");
            showParameter.setCustomParams(customParams);
            getView().showForm(showParameter);
        }
    }

    /**
     * Returns the referenced base data id of each row in the multi-basedata collection named by
     * key, or an empty list when the collection is empty.
     */
    private List<Long> getTagIds(String key) {
        List<Long> ids = new ArrayList<>(8);
        DynamicObjectCollection mulBasedata = getModel().getDataEntity(true).getDynamicObjectCollection(key);
        if(CollectionUtils.isNotEmpty(mulBasedata)){
            for (DynamicObject dynamicObject : mulBasedata) {
                ids.add(dynamicObject.getLong("fbasedataid.id"));
            }
        }
        return ids;
    }
}
