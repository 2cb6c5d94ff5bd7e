// Stand-in for the host platform's form view as plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    DataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    IFormView getParentView();

    IFormView getView(String pageId);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void openUrl(String url);

    void download(String url);

    void setReturnData(Object data);

    void returnDataToParent(Object data);

    void close();
}
