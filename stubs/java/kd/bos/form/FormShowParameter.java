// Stand-in for the host platform's parameter that opens a form: form number, custom params, pk and page id.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private final Map<String, Object> customParams = new HashMap<>();
    private Object pkId;
    private OpenStyle openStyle = new OpenStyle();
    private final String pageId = UUID.randomUUID().toString();
    private String appId = "tpo";

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    /** A form opens with a pk to show or without one to add; no other status is kept here. */
    public void setStatus(OperationStatus status) {
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public String getPageId() {
        return pageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceAppId() {
        return appId;
    }
}
