// Stand-in for the host platform's event before a basedata picker opens, carrying the picker's list parameter.
package kd.bos.form.field.events;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final FieldProp property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(String fieldKey, FormShowParameter formShowParameter) {
        this.property = new FieldProp(fieldKey);
        this.formShowParameter = formShowParameter;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
