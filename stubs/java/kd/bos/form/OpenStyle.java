// Stand-in for the host platform's open style: how and where a form is shown.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** Forms are not drawn into a panel here. */
    public void setTargetKey(String targetKey) {
    }
}
