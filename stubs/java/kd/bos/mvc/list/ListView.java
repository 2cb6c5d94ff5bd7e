// Stand-in for the host platform's list view: rows of an entity under the list's filters, its list control, filter columns and tree.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView implements IListView {
    private final BillList billList;
    private final TreeListModel treeModel = new TreeListModel();
    private FilterContainerInitArgs filterContainer;

    public ListView(ListShowParameter parameter, FormView parent) {
        this(parameter, parent, EntityMetadataCache.getDataEntityType(parameter.getBillFormId()));
    }

    private ListView(ListShowParameter parameter, FormView parent, MainEntityType type) {
        super(parameter, parent, type, type.getList("listPlugins"));
        billList = new BillList("billlistap", this, type.getName());
    }

    @Override
    protected void start() {
        super.start();
        filterContainer = initFilterContainer();
        EventObject event = new EventObject(this);
        listPlugins().stream().filter(p -> p instanceof AbstractTreeListPlugin).forEach(p -> ((AbstractTreeListPlugin) p).initializeTree(event));
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> listPlugins = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> listPlugins.add((AbstractListPlugin) p));
        return listPlugins;
    }

    @Override
    public String getBillFormId() {
        return type.getName();
    }

    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** The tree's nodes under its root: rows of the group entity the metadata names ("group") under the tree filter. */
    public List<TreeNode> getTreeNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(String.valueOf(type.get("group")), "id", treeModel.getTreeFilter().toArray(new QFilter[0]))) {
            nodes.add(new TreeNode(treeModel.getRoot().getId(), row.getString("id"), row.getString("number")));
        }
        return nodes;
    }

    @Override
    protected Control createControl(String key) {
        return "billlistap".equals(key) ? billList : super.createControl(key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return billList.getSelectedRows();
    }

    /** The rows the list shows: its plug-ins' filters and the list parameter's filters. */
    public List<DynamicObject> getRows() {
        SetFilterEvent event = new SetFilterEvent(null);
        listPlugins().forEach(p -> p.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        filters.addAll(((ListShowParameter) parameter).getTreeFilterParameter().getQFilters());
        return Arrays.asList(BusinessDataServiceHelper.load(type.getName(), "id", filters.toArray(new QFilter[0])));
    }

    @Override
    protected DynamicObject[] operationData() {
        Object[] pks = getSelectedRows().stream().map(row -> row.getPrimaryKeyValue()).toArray();
        return BusinessDataServiceHelper.load(pks, type);
    }

    /** The user clicks the link of a row. */
    public void clickHyperLink(Object pk) {
        // After billListHyperLinkClick nothing opens here, while the platform opens the row's bill
        // form unless a plug-in cancels the click.
        billList.select(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs();
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
    }

    /** The filter columns the list offers: one per field, as the plug-ins leave them when it opens. */
    public FilterContainerInitArgs getFilterContainer() {
        return filterContainer;
    }

    private FilterContainerInitArgs initFilterContainer() {
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        for (String field : type.getFieldNames()) {
            args.getSchemeFilterColumns().add(new FilterColumn(field));
            args.getCommonFilterColumns().add(new FilterColumn(field));
        }
        listPlugins().forEach(p -> p.filterContainerInit(args));
        return args;
    }

    /** The options of a filter column such as organ.fbasedataid.name: rows of the referenced entity under the plug-ins' filters. */
    public List<DynamicObject> getFilterColumnOptions(String fieldName) {
        SetFilterEvent event = new SetFilterEvent(fieldName);
        listPlugins().forEach(p -> p.filterColumnSetFilter(event));
        String ref = type.getRefEntity(fieldName.split("\\.")[0]);
        return Arrays.asList(BusinessDataServiceHelper.load(ref, "id", event.getQFilters().toArray(new QFilter[0])));
    }
}
