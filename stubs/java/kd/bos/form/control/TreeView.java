// Stand-in for the host platform's tree view: its nodes and the nodes the user checked.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public TreeView(String key, IFormView view) {
        super(key, view);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void deleteAllNodes() {
        nodes.clear();
        treeState.selectedNodes.clear();
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    /** Nodes are always drawn open here. */
    public void expand(String nodeId) {
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The user checks a node. */
    public void checkNode(TreeNode node) {
        Map<String, Object> selected = new HashMap<>();
        selected.put("id", node.getId());
        selected.put("text", node.getText());
        selected.put("parentid", node.getParentid());
        treeState.selectedNodes.add(selected);
    }

    public static class TreeState {
        private final List<Map<String, Object>> selectedNodes = new ArrayList<>();

        public List<Map<String, Object>> getSelectedNodes() {
            return selectedNodes;
        }
    }
}
