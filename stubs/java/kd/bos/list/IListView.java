// Stand-in for the host platform's list view as plug-ins see it.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
