// Stand-in for the host platform's tree view: its nodes, the nodes the user checked and the expanded ones.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private final Set<String> expanded = new HashSet<>();

    public TreeView(String key, IFormView view) {
        super(key, view);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void deleteAllNodes() {
        nodes.clear();
        treeState.selectedNodes.clear();
        expanded.clear();
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void expand(String nodeId) {
        expanded.add(nodeId);
    }

    public Set<String> getExpanded() {
        return expanded;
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
