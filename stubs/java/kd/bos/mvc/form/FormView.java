// Stand-in for the host platform's form view: opens a form from its metadata, runs its plug-ins and records what they show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Unlike the platform's form view, which sends notifications, enabled and visible states, opened
 * addresses and shown forms to the client, this one only records them in lists and maps that its
 * getters return, and one static map holds the open pages of every view.
 */
public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();

    protected final FormShowParameter parameter;
    protected final MainEntityType type;
    private final FormView parent;
    private final DataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> clickKeys = new HashSet<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> openedUrls = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent, MainEntityType type, List<String> pluginNames) {
        this.parameter = parameter;
        this.parent = parent;
        this.type = type;
        Object pk = parameter.getPkId();
        DynamicObject data = pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, type.getName());
        this.model = new DataModel(data == null ? new DynamicObject(type) : data, this::firePropertyChanged);
        for (String name : pluginNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + name, e);
            }
        }
    }

    /** Opens a form (or, for a ListShowParameter, a list) as the host does. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view;
        if (parameter instanceof ListShowParameter) {
            view = new ListView((ListShowParameter) parameter, parent);
        } else {
            MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
            view = new FormView(parameter, parent, type, type.getList("plugins"));
        }
        PAGES.put(parameter.getPageId(), view);
        view.start();
        return view;
    }

    /**
     * Of the platform's opening events, only registerListener, afterCreateNewData (for a form with
     * no pk) and afterBindData reach the plug-ins here; events such as preOpenForm and
     * beforeBindData, which the platform fires, never do.
     */
    protected void start() {
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.registerListener(event));
        if (parameter.getPkId() == null) {
            plugins.forEach(p -> p.afterCreateNewData(event));
        }
        plugins.forEach(p -> p.afterBindData(event));
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    public void addClickKeys(String... keys) {
        clickKeys.addAll(java.util.Arrays.asList(keys));
    }

    /** The user clicks a control that a plug-in listens to. */
    public void click(String key) {
        if (clickKeys.contains(key)) {
            Control control = getControl(key);
            EventObject event = new EventObject(control == null ? new Control(key, this) : control);
            plugins.forEach(p -> p.click(event));
        }
    }

    /** The user clicks a toolbar item: its before-click event, then the operation it runs. */
    public void itemClick(String itemKey) {
        BeforeItemClickEvent event = new BeforeItemClickEvent(this, itemKey);
        plugins.forEach(p -> p.beforeItemClick(event));
        Object operation = type.getMap("items").get(itemKey);
        if (operation != null) {
            invokeOperation(operation.toString());
        }
    }

    /** Runs an operation of the form: its before event, the operation unless cancelled, then its after event. */
    public boolean invokeOperation(String opKey) {
        @SuppressWarnings("unchecked")
        Map<String, Object> operation = (Map<String, Object>) type.getMap("operations").get(opKey);
        String opType = operation == null ? opKey : String.valueOf(operation.get("type"));
        FormOperate source = "new".equals(opType) ? new New(opKey) : "donothing".equals(opType) ? new Donothing(opKey) : new FormOperate(opKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        // Only save and submit call the operation service here, while the platform also runs the
        // service of other operation types, such as delete or audit.
        if ("save".equals(opType) || "submit".equals(opType)) {
            OperationServiceHelper.executeOperate(opKey, type.getName(), operationData(), OperateOption.create())
                    .getMessages().forEach(this::showErrorNotification);
            controls.values().stream().filter(c -> c instanceof AttachmentPanel).forEach(c -> ((AttachmentPanel) c).bindUnsaved());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(opKey);
        plugins.forEach(p -> p.afterDoOperation(after));
        return true;
    }

    protected DynamicObject[] operationData() {
        return new DynamicObject[]{model.getDataEntity(true)};
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    protected Control createControl(String key) {
        String fieldType = type.getFieldType(key);
        if (fieldType != null) {
            if (fieldType.startsWith("mulbasedata:")) {
                return new MulBasedataEdit(key, this, type.getRefEntity(key));
            }
            return "combo".equals(fieldType) ? new ComboEdit(key, this) : new Control(key, this);
        }
        Object kind = type.getMap("controls").get(key);
        if ("richtext".equals(kind)) {
            return new RichTextEditor(key, this);
        }
        if ("attachmentpanel".equals(kind)) {
            return new AttachmentPanel(key, this);
        }
        if ("treeview".equals(kind)) {
            return new TreeView(key, this);
        }
        return kind == null ? null : new Control(key, this);
    }

    /** Records the parameter and opens the form when its metadata is known. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        String number = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        if (EntityMetadataCache.getDataEntityType(number) != null) {
            open(parameter, this);
        }
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /** Whether a control is enabled; true unless a plug-in disabled it. */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /** Whether a control is visible; true unless a plug-in hid it. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    /** Nothing to redraw: controls here read the model directly. */
    @Override
    public void updateView(String key) {
    }

    /** The addresses opened or downloaded, in order. */
    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public void download(String url) {
        openedUrls.add(url);
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** No parent form here takes data back from a closed child. */
    @Override
    public void returnDataToParent(Object data) {
    }

    /**
     * Closing only marks the view and drops it from the page map; no plug-in close events such as
     * beforeClosed fire, unlike the platform.
     */
    @Override
    public void close() {
        closed = true;
        PAGES.remove(parameter.getPageId());
    }

    public boolean isClosed() {
        return closed;
    }
}
