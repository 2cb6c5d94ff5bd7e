/*
 * Dialog for choosing row and column fields of an entity for a template. The entity combo is
 * filled from the entities of the template type passed in. initTree builds two trees from the
 * selected entity's fields: combo items of the ewblxh field form one set, and the other fields,
 * sorted by leading number, form the other. The BUTTON_CHANGE page cache records which set goes
 * into the row tree; initTree writes it, changeClick reads it and flips it, and choosing a new
 * entity resets it. On submit, the selected nodes of both trees, minus the root, are returned to
 * the parent with the entity id and display name.
 */
package kd.taxc.tpo.formplugin.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

public class EntitySelectPlugin extends AbstractFormPlugin {

    private static final String ENTITY_SELECT = "entity_select";

    private static final String ROW_TREE = "rowtree";

    private static final String COLUMN_TREE = "columntree";

    private static final String BUTTON_CHANGE = "button_change";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BUTTON_CHANGE);
        addClickListeners("btn_cancel","btn_submit");
        addClickListeners("allchoose_row","allclear_row","allchoose_col","allclear_col");
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        String entityId = (String)getView().getFormShowParameter().getCustomParam("entityid");
        //获取模板所在类型id
        String templateType = (String)getView().getFormShowParameter().getCustomParam("templateType");
        //根据模板类型id查询对应的维度
        Map<String,String> tableMap = TemplateUtils.queryEntityByTypeId(templateType);
        // Entries are visited in the map's iteration order.
        Iterator<Map.Entry<String, String>> it = tableMap.entrySet().iterator();
        int index=0;
        List<ComboItem> combos = new ArrayList<>(tableMap.size());
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            ComboItem item =  new ComboItem();
            item.setId(entry.getKey());
            item.setValue(entry.getKey());
            item.setCaption(new LocaleString(entry.getValue()));
            combos.add(item);
            // The first entry is the default, and an entry equal to the passed entityid replaces
            // it; with entries A, B, C and entityid B, A is set and then B, and an unknown
            // entityid leaves A.
            if(index==0){
                getModel().setValue(ENTITY_SELECT, entry.getKey());
            }
            if(entry.getKey().equals(entityId)){
                getModel().setValue(ENTITY_SELECT, entityId);
            }
            index++;
        }
        ComboEdit comboEdit = this.getView().getControl(ENTITY_SELECT);
        comboEdit.setComboItems(combos);
        // Writes the orientation to the cache so changeClick finds a value; initTree writes the
        // same value again.
        TreeUtils.putCache(this.getPageCache(), BUTTON_CHANGE,Boolean.TRUE);
        initTree(Boolean.TRUE);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(BUTTON_CHANGE.equals(key)){
            changeClick();
        }
        if("btn_submit".equals(key)) {
            //维度id
            String entityId = (String) getView().getModel().getValue(ENTITY_SELECT);
            TreeView rowTreeView = getView().getControl(ROW_TREE);
            TreeView columnTreeView = getView().getControl(COLUMN_TREE);
            // Selected node lists can include the ROOT node, which is removed before validation.
            List<Map<String, Object>> rowListMap = rowTreeView.getTreeState().getSelectedNodes();
            List<Map<String, Object>> columnListMap = columnTreeView.getTreeState().getSelectedNodes();
            int index = 0;
            for (Map<String, Object> map : rowListMap) {
                if ("ROOT".equals(map.get("id"))) {
                    // Only the first ROOT entry is removed, and the loop breaks at once, so the
                    // for-each never continues over the list after it has been changed.
                    rowListMap.remove(index);
                    break;
                } else {
                    index++;
                }
            }

            index = 0;
            for (Map<String, Object> map : columnListMap) {
                if ("ROOT".equals(map.get("id"))) {
                    columnListMap.remove(index);
                    break;
                } else {
                    index++;
                }
            }
            // Checked after ROOT is removed, so selecting only the root counts as nothing
            // selected.
            if(rowListMap.isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择行维字段", "EntitySelectPlugin_0", "taxc-tctb-formplugin", new Object[0]));
                return;
            }
            if(columnListMap.isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择列维字段", "EntitySelectPlugin_1", "taxc-tctb-formplugin", new Object[0]));
                return;
            }
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("row", rowListMap);
            returnData.put("column", columnListMap);
            returnData.put("rowfill", getView().getModel().getValue("rowfill"));
            returnData.put("columnfill", getView().getModel().getValue("columnfill"));

            returnData.put("entityid", entityId);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
            returnData.put("entityname", mainEntityType.getDisplayName().getLocaleValue());

            getView().setReturnData(returnData);
            getView().returnDataToParent(returnData);
            getView().close();
        }else if("btn_cancel".equals(key)){
            getView().close();
        }
    }


    /**
     * TRUE puts the ewblxh combo items in the row tree and the other fields in the column tree;
     * FALSE swaps them.
     */
    private void initTree(Boolean showType) {
        TreeUtils.putCache(this.getPageCache(), BUTTON_CHANGE,showType);
        String entityId = (String) getView().getModel().getValue(ENTITY_SELECT);

        //获取维度的字段作为树节点
        EntityInfo entityInfo = MetadataUtil.getEntityById(entityId);
        TreeNode rowRoot = createRoot();
        List<TreeNode> ewblNodeList = new ArrayList<>();
        List<TreeNode> otherListNode = new ArrayList<>();
        for(EntityField entityField : entityInfo.getFieldList()){
            if("ewblxh".equals(entityField.getFieldId())){
                List<ValueMapItem> listCombo = entityField.getComboItems();
                for(ValueMapItem item : listCombo){
                    TreeNode node = new TreeNode();
                    node.setParentid("");
                    // A combo item's node id joins entity id and item value, so entity "x" with
                    // value "1" gives "x#1"; other fields use their plain field id.
                    node.setId(entityId+"#"+item.getValue());
                    node.setText(TemplateUtils.getFieldName(item.getName().getLocaleValue()));
                    ewblNodeList.add(node);
                }
            }else if(TemplateUtils.getBaseFieldLast().contains(entityField.getFieldId())){
                continue;
            }else{
                if(StringUtils.isNotEmpty(entityField.getFieldName())){
                    TreeNode node = new TreeNode();
                    node.setId(entityField.getFieldId());
                    node.setParentid("");
                    node.setText(TemplateUtils.getFieldName(entityField.getFieldName()));
                    otherListNode.add(node);
                }
            }
        }
        // Sorts by leading number: "3 Tax" comes before "12 Rate", and names without leading
        // digits get 1000, so they follow those numbered up to 999. Collections.sort is stable, so
        // ties keep field order; the ewblxh nodes are not sorted.
        Collections.sort(otherListNode, new Comparator<TreeNode>() {
            @Override
            public int compare(TreeNode node1, TreeNode node2) {
                Integer i1 = getStartNumber(node1.getText());
                Integer i2 = getStartNumber(node2.getText());
                return i1.compareTo(i2);
            }
        });
        rowRoot.addChildren(ewblNodeList);
        TreeNode columnRoot = createRoot();
        columnRoot.addChildren(otherListNode);
        if(showType){
            setTreeNode(ROW_TREE,rowRoot);
            setTreeNode(COLUMN_TREE,columnRoot);
        }else{
            setTreeNode(ROW_TREE,columnRoot);
            setTreeNode(COLUMN_TREE,rowRoot);
        }
    }

    /**
     * 取名称开头的数字作为排序值，名称不以数字开头时返回1000
     */
    private Integer getStartNumber(String str){
        // A null name gets 0 and so sorts first.
        if(str==null){
            return 0;
        }
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);
        // Only the first run of digits is checked, since both branches return: "12 Amount" gives
        // 12 and "Amount 3" gives 1000. A digit run beyond int range makes Integer.valueOf throw.
        while(m.find()){
            String start = m.group();
            if(str.startsWith(start)){
                return Integer.valueOf(m.group());
            }else{
                return 1000;
            }
        }
        return 1000;
    }

    private void setTreeNode(String treeName,TreeNode rootNode){
        TreeView treeView = this.getView().getControl(treeName);
        // The tree is cleared first so repeated initTree calls replace the nodes instead of adding
        // to them.
        treeView.deleteAllNodes();
        treeView.addNode(rootNode);
        TreeUtils.expandAll(treeView,rootNode);
    }

    public void changeClick() {
        // Needs the cached orientation written by afterCreateNewData or propertyChanged, then
        // rebuilds both trees with the opposite one.
        Boolean showType = TreeUtils.getCache(this.getPageCache(),BUTTON_CHANGE,Boolean.class);
        initTree(!showType);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (ENTITY_SELECT.equals(name)) {
            // A new entity resets the orientation to TRUE, so the ewblxh items go back into the
            // row tree.
            TreeUtils.putCache(this.getPageCache(), BUTTON_CHANGE,Boolean.TRUE);
            initTree(Boolean.TRUE);
            String entityId = (String) getView().getModel().getValue(ENTITY_SELECT);
            TreeUtils.putCache(this.getPageCache(), ENTITY_SELECT,entityId);
        }
    }

    private TreeNode createRoot() {
        TreeNode root = new TreeNode();
        // The fixed id "ROOT" is what click uses to remove the root from the selections.
        root.setId("ROOT");
        root.setText(ResManager.loadKDString("根节点", "EntitySelectPlugin_2", "taxc-tctb-formplugin", new Object[0]));
        root.setParentid("");
        return root;
    }

}
