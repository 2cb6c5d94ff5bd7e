// Replacement for the sister library's tree helper: typed values in the page cache and expanding a tree.
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class TreeUtils {
    /** Stores the value as its text. */
    public static void putCache(IPageCache pageCache, String key, Object value) {
        pageCache.put(key, String.valueOf(value));
    }

    /** The cached text as the given type: Boolean or String. */
    public static <T> T getCache(IPageCache pageCache, String key, Class<T> type) {
        String text = pageCache.get(key);
        return type.cast(type == Boolean.class ? Boolean.valueOf(text) : text);
    }

    /** Expands the node and every node below it. */
    public static void expandAll(TreeView treeView, TreeNode node) {
        treeView.expand(node.getId());
        for (TreeNode child : node.getChildren()) {
            expandAll(treeView, child);
        }
    }
}
