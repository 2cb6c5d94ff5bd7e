/*
 * Customizes a grouped base-data list that shows a tree beside its list. Before the New operation,
 * it blocks creating records while the tree's root node is selected. When the form is opened with
 * the custom parameter dataSourceFilter set to true, it narrows the tree to the node numbered
 * VAT_JXDK_BQDK and the list to seven fixed numbers. Both filters read that flag through
 * isDataSourceFilter.
 */
package kd.taxc.tpo.formplugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.TemplateGroupBaseDataPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;

public class BizDefListPlugin extends TemplateGroupBaseDataPlugin {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 新增操作，不允许在根节点下新增
        if ("kd.bos.form.operate.New".equals(args.getSource().getClass().getName())) {
            ITreeModel treeModel = this.getTreeModel();
            String currentNodeId = (String) treeModel.getCurrentNodeId();
            TreeNode root = treeModel.getRoot();
            if (currentNodeId.equals(root.getId())) {
                this.getView().showErrorNotification(ResManager.loadKDString("根节点不能新增数据", "BizDefListPlugin_0", "taxc-tpo", new Object[0]));
                // Cancelling after the notification stops the record from being created.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        if(isDataSourceFilter()){
            //数据准备树需要对树节点进行过滤
            TreeListModel treeModel = (TreeListModel) this.getTreeModel();
            QFilter q = new QFilter("number", "=","VAT_JXDK_BQDK");
            // The filter is added to the model's tree filter, so it is applied together with any
            // filter already there.
            treeModel.getTreeFilter().add(q);
        }
    }

    /**
     * 调整过滤条件
     */
    public void setFilter(SetFilterEvent e) {
        List<QFilter> filters = e.getQFilters();
        if (isDataSourceFilter()){
            QFilter q = new QFilter("number", "in",Arrays.asList(new String[]{"VAT_JXDK_BQDK_1", "VAT_JXDK_BQDK_3", "VAT_JXDK_BQDK_7", "VAT_JXDK_BQDK_8", "VAT_JXDK_BQDK_9", "VAT_JXDK_BQDK_11", "VAT_JXDK_BQDK_12"}));
            // The filter is appended to the list's existing filters, not put in their place.
            filters.add(q);
        }
    }

    private Boolean isDataSourceFilter() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // A missing key gives FALSE, so a normal opening adds no filtering.
        return (Boolean) customParams.getOrDefault("dataSourceFilter", Boolean.FALSE);
    }
}
