// Stand-in for the host platform's tree list model: a root, the node the user picked and the tree's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeModel {
    private final TreeNode root = new TreeNode("", "root", "root");
    private Object currentNodeId = root.getId();
    private final List<QFilter> treeFilter = new ArrayList<>();

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }
}
