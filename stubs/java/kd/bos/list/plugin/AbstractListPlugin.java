// Stand-in for the host platform's list plug-in base: every callback does nothing unless overridden.
package kd.bos.list.plugin;

import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public <T extends Control> T getControl(String key) {
        return getView().getControl(key);
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterColumnSetFilter(SetFilterEvent args) {
    }
}
