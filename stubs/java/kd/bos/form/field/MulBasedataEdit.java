// Stand-in for the host platform's multi-basedata field edit and its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class MulBasedataEdit extends Control {
    private final String refEntity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public MulBasedataEdit(String key, IFormView view, String refEntity) {
        super(key, view);
        this.refEntity = refEntity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the picker: listeners set its list parameter, then the list of the referenced entity opens. */
    public ListShowParameter click() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(refEntity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(getKey(), parameter);
        listeners.forEach(l -> l.beforeF7Select(event));
        view.showForm(parameter);
        return parameter;
    }
}
