// Stand-in for the host platform's tree model of a tree list.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    Object getCurrentNodeId();

    TreeNode getRoot();
}
