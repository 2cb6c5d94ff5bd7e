/*
 * After the "whbq" operation, the tree list opens the tpo_tag list in a new main tab. Other
 * operation keys do nothing in this plugin.
 */
package kd.taxc.tpo.formplugin.tctf.tag;

import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * 树形列表插件
 */
public class TreeTagListPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        if("whbq".equals(operateKey)){
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.MainNewTabPage);
            ListShowParameter showParameter = ShowFormHelper.createShowListForm("tpo_tag", true, 0, false);
            // The show type is set on a fresh OpenStyle, which then replaces the parameter's open
            // style.
            showParameter.setOpenStyle(openStyle);
            getView().showForm(showParameter);
        }
    }
}
