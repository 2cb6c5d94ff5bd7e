// Replacement for the sister library's tree helper: typed values in the page cache and expanding a tree.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class TreeUtils {
    /** Stores the value as its text. */
    public static void putCache(IPageCache pageCache, String key, Object value) {
        pageCache.put(key, value == null ? null : String.valueOf(value));
    }

    /** The cached text as the given type: Boolean or String; null when nothing is cached. */
    public static <T> T getCache(IPageCache pageCache, String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        return type.cast(type == Boolean.class ? Boolean.valueOf(text) : text);
    }

    /** Expands the node and every node below it. */
    public static void expandAll(TreeView treeView, TreeNode node) {
        treeView.expand(node.getId());
        List<TreeNode> children = node.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                expandAll(treeView, child);
            }
        }
    }
}
