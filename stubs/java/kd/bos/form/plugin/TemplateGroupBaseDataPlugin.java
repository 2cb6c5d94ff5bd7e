// Stand-in for the host platform's plug-in base of a basedata list grouped by a tree of groups.
package kd.bos.form.plugin;

import kd.bos.list.plugin.AbstractTreeListPlugin;

public abstract class TemplateGroupBaseDataPlugin extends AbstractTreeListPlugin {
}
