// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the page of an open form.
package kd.bos.standin;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.AbstractBasedataController;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;

/**
 * The page of an open form (opened by FormRuntime.open). It holds the model and plug-ins, fires
 * the form events, and records what a user would see (notifications, confirms, control states,
 * shown forms, client actions, returned data). Tests and the example drive it with the user
 * actions: clickButton, clickToolbarItem, invokeOperation, setValueByUser, f7Click + pick,
 * selectEntryRows, customEvent, answerConfirm, returnDataToParentAndClose and close.
 * Button clicks reach every plug-in's beforeClick/click (no listener registration needed).
 */
public class StandinFormView implements IFormView {
    private static final Map<String, StandinFormView> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_SEQ = new AtomicLong();
    /** The status an operation sets on a bill with a "status" field. */
    protected static final Map<String, String> STATUS_OF = Map.of("submit", "B", "audit", "C", "unsubmit", "A");
    private static final List<String> OPERATION_TYPES = List.of("save", "submit", "unsubmit", "audit", "delete",
            "refresh", "close", "new", "deleteentry", "newentry", "donothing");

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    /** The part of the metadata holding this page's plug-ins, controls and operations. */
    protected final JSONObject section;
    protected final StandinFormView parent;
    protected final StandinDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, JSONObject> operations;
    protected final Map<String, String> controlTypes = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final List<Map.Entry<String, String>> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<Confirm> pendingConfirms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    /** Row settings of setEnable, kept per row object: a deleted row takes them with it. */
    private final Map<DynamicObject, Map<String, Boolean>> rowEnabled = new IdentityHashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final Map<String, int[]> selectedRows = new HashMap<>();
    private final List<StandinFormView> shownForms = new ArrayList<>();
    private final List<Map.Entry<String, Object>> clientActions = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private OperationResult lastOperationResult;
    private F7State pendingF7;
    private Object lockedPk;
    private long lockUserId;

    /** A confirm shown to the user. */
    public record Confirm(String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
    }

    /** An open picker: the field, its row, show parameter and candidates. */
    private record F7State(BasedataEdit edit, int row, ListShowParameter parameter, List<DynamicObject> candidates) {
    }

    /** A page of the form of the metadata (entity, plug-ins, controls and operations from it). */
    public StandinFormView(FormShowParameter parameter, FormMeta meta, StandinFormView parent) {
        this(parameter, meta, parent, meta == null ? null : meta.getEntity(),
                meta == null ? new JSONObject() : meta.getJson());
    }

    /**
     * A page with its own entity whose plug-ins, controls and operations are those of a part of
     * the metadata (list views pass the list part); registers the page by id. Call open() to fire
     * the opening events.
     */
    public StandinFormView(FormShowParameter parameter, FormMeta meta, StandinFormView parent, String entity,
            JSONObject section) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.section = section;
        this.operations = FormMeta.operations(section.getJSONArray("operations"));
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + PAGE_SEQ.incrementAndGet());
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        PAGES.put(parameter.getPageId(), this);
        this.model = entity == null ? null : new StandinDataModel(entity);
        if (model != null) {
            model.setChangeListener(e -> fire(p -> p.propertyChanged(e)));
            model.setMoveListener((entry, rows) -> selectedRows.put(entry, rows));
            Object orgId = parameter.getCustomParam("orgid");
            if (orgId != null) {
                model.setOrgId(Values.toLong(orgId));
            }
        }
        JSONArray arr = section.getJSONArray("controls");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            controlTypes.put(arr.getJSONObject(i).getString("key"), arr.getJSONObject(i).getString("type"));
        }
        for (String className : FormMeta.strings(section.getJSONArray("plugins"))) {
            Object plugin = newInstance(className);
            if (plugin instanceof AbstractFormPlugin p) {
                p.setView(this);
                plugins.add(p);
            }
        }
    }

    // ---- page registry

    /** An open page by id, or null. */
    public static StandinFormView getPage(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    /** Forgets all pages and locks (between tests). */
    public static void resetPages() {
        PAGES.clear();
        DataMutex.clearAll();
    }

    static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    /** Calls a callback on every plug-in. */
    protected void fire(Consumer<AbstractFormPlugin> callback) {
        fire(AbstractFormPlugin.class, callback);
    }

    /** Calls a callback on every plug-in of a type. */
    protected <T> void fire(Class<T> type, Consumer<T> callback) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (type.isInstance(p)) {
                callback.accept(type.cast(p));
            }
        }
    }

    /** Fires packageData for a cell; the event starts from the default display value of the row's field. */
    protected PackageDataEvent packageCell(Object column, DynamicObject row, String key) {
        PackageDataEvent e = new PackageDataEvent(column, row, ListRuntime.displayValue(row, key));
        fire(p -> p.packageData(e));
        return e;
    }

    /** The key of the first declared control of a type, else the fallback. */
    protected String keyOfType(String type, String fallback) {
        return controlTypes.entrySet().stream().filter(e -> type.equals(e.getValue())).map(Map.Entry::getKey)
                .findFirst().orElse(fallback);
    }

    /** Adds the filters of the basedata controller ("f7controller") of a picker list's form. */
    static void addControllerFilters(FormMeta listed, ListShowParameter lsp, List<QFilter> filters) {
        if (listed != null && listed.getF7Controller() != null) {
            ((AbstractBasedataController) newInstance(listed.getF7Controller()))
                    .buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(lsp, filters));
        }
    }

    // ---- opening

    /**
     * Fires initialize, registerListener, preOpenForm, loadCustomControlMetas, then loads the bill
     * of a BillShowParameter's pk (afterLoadData; edit takes the modify lock) or creates new data
     * (afterCreateNewData), then beforeBindData and afterBindData.
     */
    public StandinFormView open() {
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            closed = true;
            PAGES.remove(getPageId());
            return this;
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            customControlMetas.add(item);
            registerControlMeta(item);
        }
        if (model != null) {
            Object pk = parameter instanceof BillShowParameter b ? b.getPkId() : null;
            if (pk != null && Values.toLong(pk) != 0 && model.load(pk)) {
                fire(p -> p.afterLoadData(new EventObject(this)));
                if (parameter.getStatus() != OperationStatus.VIEW) {
                    lock(pk);
                }
            } else {
                if (meta != null && "parameter".equals(meta.getKind())) {
                    loadParameters();
                }
                fire(p -> p.afterCreateNewData(new EventObject(this)));
            }
        }
        bindData();
        return this;
    }

    protected void bindData() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Fills a parameter form with the values saved for its app (custom params paramappid, orgid, viewtype). */
    private void loadParameters() {
        Object orgId = parameter.getCustomParam("orgid");
        Map<String, Object> saved = HostData.loadAppParameter((String) parameter.getCustomParam("paramappid"),
                orgId == null ? null : Values.toLong(orgId), (String) parameter.getCustomParam("viewtype"));
        if (saved == null) {
            return;
        }
        model.beginInit();
        saved.forEach((key, value) -> {
            if (model.hasField(key) && model.getEntryKeyOf(key) == null && !"id".equals(key)) {
                model.setValue(key, value instanceof Map<?, ?> ref ? ref.get("id") : value);
            }
        });
        model.endInit();
    }

    private void lock(Object pk) {
        long userId = RequestContext.getOrCreate().getCurrUserId();
        String entity = model.getDataEntityType().getName();
        DataMutex mutex = DataMutex.create();
        if (mutex.require(String.valueOf(pk), "modify", entity, userId)) {
            lockedPk = pk;
            lockUserId = userId;
        } else {
            showErrorNotification("该数据正在被其他用户编辑，当前以只读方式打开。");
        }
    }

    private void unlock() {
        if (lockedPk != null) {
            DataMutex.create().release(String.valueOf(lockedPk), "modify", model.getDataEntityType().getName(),
                    lockUserId);
            lockedPk = null;
        }
    }

    /** Registers the controls of a runtime control metadata map (and its "items"). */
    @SuppressWarnings("unchecked")
    private void registerControlMeta(Map<String, Object> item) {
        Object key = item.get("key") != null ? item.get("key") : item.get("id");
        Object type = item.get("type");
        if (item.get("field") instanceof Map<?, ?> field) {
            type = field.get("type");
            if (Boolean.TRUE.equals(field.get("mustinput"))) {
                mustInput.put(String.valueOf(key), true);
            }
        }
        if (key != null) {
            controlTypes.putIfAbsent(String.valueOf(key), type == null ? "flex" : String.valueOf(type));
        }
        if (item.get("items") instanceof List<?> items) {
            for (Object child : items) {
                if (child instanceof Map<?, ?> m) {
                    registerControlMeta((Map<String, Object>) m);
                }
            }
        }
    }

    // ---- IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return getPage(pageId);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return model != null ? model.getDataEntityType().getName() : meta == null ? null : meta.getEntity();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (model != null && type.isInstance(model)) {
            return (T) model;
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) ->
                    clientActions.add(new AbstractMap.SimpleEntry<>(action, param));
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = createControl(key);
            if (c != null) {
                c.bind(key, this);
                controls.put(key, c);
            }
        }
        return (T) c;
    }

    /** The control of a key: a declared control by its type, else a field's edit or an entry's grid. */
    protected Control createControl(String key) {
        String type = controlTypes.get(key);
        if (type == null && model != null && model.hasField(key)) {
            type = model.getFieldType(key);
        }
        if (type == null) {
            return null;
        }
        switch (type) {
            case "entry", "entrygrid":
                return new EntryGrid();
            case "basedata", "mulbasedata":
                return new BasedataEdit();
            case "hisbasedata":
                return new HisModelBasedataEdit();
            case "combo", "mulcombo":
                return new ComboEdit();
            case "text", "textarea", "muliLangText":
                return new TextEdit();
            case "integer", "long", "decimal", "boolean", "date", "datetime", "attachment", "field":
                return new FieldEdit();
            case "label":
                return new Label();
            case "html":
                return new Html();
            case "image":
                return new Image();
            case "custom":
                return new CustomControl();
            case "billlist":
                return new BillList();
            case "reportlist":
                return new ReportList();
            case "treeview":
                return new TreeView();
            default:
                return new Control();
        }
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(new AbstractMap.SimpleEntry<>("error", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(new AbstractMap.SimpleEntry<>("success", message));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(new AbstractMap.SimpleEntry<>("tip", message));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, ConfirmTypes.Default, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        Confirm confirm = new Confirm(message, options, type, listener);
        confirms.add(confirm);
        pendingConfirms.add(confirm);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            DynamicObject holder = model == null ? null : model.holder(key, row);
            if (holder != null) {
                rowEnabled.computeIfAbsent(holder, h -> new HashMap<>()).put(key, enable);
            }
        }
    }

    /** Must-input state of a field (set by FieldEdit.setMustInput). */
    public void setMustInput(String key, boolean value) {
        mustInput.put(key, value);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(props);
    }

    /** Nothing to redraw: tests and the example read the page's state directly. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    /** Opens the form as a child of this page (in a container, modal or new tab, as its open style says). */
    @Override
    public void showForm(FormShowParameter showParameter) {
        shownForms.add(FormRuntime.open(showParameter, this));
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /**
     * Closes the page: beforeClosed (cancel keeps it open), frees its lock, leaves the registry
     * and fires the opener's closedCallBack with the CloseCallBack's action id and returned data.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        unlock();
        PAGES.remove(getPageId());
        if (parent != null && parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent,
                    parameter.getCloseCallBack().getActionId(), returnData);
            parameter.getCloseCallBack().getPlugin().closedCallBack(event);
        }
    }

    // ---- operations

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs an operation: beforeDoOperation (cancel stops it), its effect by its type in the form
     * metadata, then afterDoOperation with the result. Failure messages become error notifications.
     */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        JSONObject opMeta = operations.get(operateKey);
        String type = opMeta != null ? opMeta.getString("type")
                : OPERATION_TYPES.contains(operateKey) ? operateKey : "donothing";
        FormOperate operate = new FormOperate(operateKey, type, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            lastOperationResult = new OperationResult();
            lastOperationResult.fail("cancelled");
            return;
        }
        OperationResult result = executeOperation(operate, opMeta == null ? new JSONObject() : opMeta);
        lastOperationResult = result;
        if (!result.isSuccess()) {
            result.getMessages().forEach(this::showErrorNotification);
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        if ("close".equals(type)) {
            close();
        }
    }

    /** The effect of an operation by its type; list views override it for their own types. */
    protected OperationResult executeOperation(FormOperate operate, JSONObject opMeta) {
        OperationResult result = new OperationResult();
        if (model == null && !"custom".equals(operate.getOperateType())) {
            return result;
        }
        switch (operate.getOperateType()) {
            case "save", "submit", "audit", "unsubmit" -> save(result, STATUS_OF.get(operate.getOperateType()));
            case "delete" -> {
                Object pk = model.getDataEntity().getPkValue();
                if (Values.toLong(pk) != 0) {
                    DataStore.deleteByIds(model.getDataEntityType().getName(), pk);
                    result.getSuccessPkIds().add(pk);
                    unlock();
                }
            }
            case "refresh" -> {
                Object pk = model == null ? null : model.getDataEntity().getPkValue();
                if (Values.toLong(pk) != 0) {
                    model.load(pk);
                    bindData();
                }
            }
            case "new" -> {
                model.createNewData();
                fire(p -> p.afterCreateNewData(new EventObject(this)));
                bindData();
            }
            case "deleteentry" -> {
                String entry = opMeta.getString("entry") != null ? opMeta.getString("entry") : selectedEntry();
                int[] rows = entry == null ? new int[0] : getSelectedEntryRows(entry);
                if (rows.length == 0) {
                    result.fail("请选择要删除的行。");
                } else {
                    model.deleteEntryRows(entry, rows);
                    selectedRows.remove(entry);
                }
            }
            case "newentry" -> {
                String entry = opMeta.getString("entry") != null ? opMeta.getString("entry") : firstEntry();
                model.createNewEntryRow(entry);
            }
            case "custom" -> {
                List<Object> pks = operationPks();
                try {
                    DynamicObject[] dataEntities = pks.stream().map(pk -> DataStore.load(operationEntity(), pk))
                            .toArray(DynamicObject[]::new);
                    AbstractOperationServicePlugIn service =
                            (AbstractOperationServicePlugIn) newInstance(opMeta.getString("service"));
                    service.setOption(operate.getOption());
                    service.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
                    result.getSuccessPkIds().addAll(pks);
                } catch (RuntimeException e) {
                    result.fail(e.getMessage());
                }
            }
            default -> {
                // close runs after afterDoOperation; donothing does nothing
            }
        }
        return result;
    }

    /** The pks an operation works on: the bill's pk when it is stored. */
    protected List<Object> operationPks() {
        List<Object> pks = new ArrayList<>();
        if (model != null && Values.toLong(model.getDataEntity().getPkValue()) != 0) {
            pks.add(model.getDataEntity().getPkValue());
        }
        return pks;
    }

    /** The entity of the operation's pks: the bill's entity. */
    protected String operationEntity() {
        return model.getDataEntityType().getName();
    }

    private String selectedEntry() {
        for (Map.Entry<String, int[]> e : selectedRows.entrySet()) {
            if (e.getValue().length > 0) {
                return e.getKey();
            }
        }
        return firstEntry();
    }

    private String firstEntry() {
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            if (p instanceof DynamicProperty dp && "entry".equals(dp.getType())) {
                return p.getName();
            }
        }
        return null;
    }

    /** Checks must-input header fields, sets the status (when the entity has one) and saves. */
    private void save(OperationResult result, String status) {
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            String key = p.getName();
            if (isMustInput(key) && isVisible(key) && isEmptyValue(data.get(key))) {
                result.fail(String.format("请填写“%s”。", p.getDisplayName() == null ? key
                        : p.getDisplayName().getLocaleValue()));
            }
        }
        if (!result.isSuccess()) {
            return;
        }
        if (status != null && model.hasField("status")) {
            data.set("status", status);
        }
        result.getSuccessPkIds().add(DataStore.save(data));
    }

    private static boolean isEmptyValue(Object v) {
        return v == null || (v instanceof String s && s.isBlank())
                || (v instanceof DynamicObjectCollection c && c.isEmpty());
    }

    // ---- user actions

    /** A user's click on a button: beforeClick (cancel stops), click, then its operation (its "operation", else its key). */
    public void clickButton(String key) {
        Control source = sourceControl(key);
        BeforeClickEvent before = new BeforeClickEvent(source);
        fire(p -> p.beforeClick(before));
        if (before.isCancel()) {
            return;
        }
        fire(p -> p.click(new EventObject(source)));
        String operationKey = operationOfItem(key);
        if (operations.containsKey(operationKey)) {
            invokeOperation(operationKey);
        }
    }

    /** A user's click on a toolbar item: beforeItemClick (cancel stops), itemClick, then the operation of the same key. */
    public void clickToolbarItem(String itemKey) {
        Control toolbar = sourceControl(keyOfType("toolbar", "toolbarap"));
        String operationKey = operationOfItem(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operationKey);
        fire(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        fire(p -> p.itemClick(new ItemClickEvent(toolbar, itemKey, operationKey)));
        if (operations.containsKey(operationKey)) {
            invokeOperation(operationKey);
        }
    }

    /**
     * The operation a toolbar item or button runs: the "operation" of its entry in the page's
     * "controls" or their toolbar "items", e.g. {"key": "bar_save", "operation": "save"}; else the item key.
     */
    private String operationOfItem(String itemKey) {
        JSONArray arr = section.getJSONArray("controls");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject c = arr.getJSONObject(i);
            JSONArray items = c.getJSONArray("items");
            for (int j = 0; items != null && j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (itemKey.equals(item.getString("key")) && item.getString("operation") != null) {
                    return item.getString("operation");
                }
            }
            if (itemKey.equals(c.getString("key")) && c.getString("operation") != null) {
                return c.getString("operation");
            }
        }
        return itemKey;
    }

    private Control sourceControl(String key) {
        Control c = getControl(key);
        if (c == null) {
            c = new Control();
            c.bind(key, this);
        }
        return c;
    }

    /** A user typing a value into a header field. */
    public void setValueByUser(String key, Object value) {
        String entry = model.getEntryKeyOf(key);
        setValueByUser(key, value, entry == null ? 0 : model.getEntryCurrentRowIndex(entry));
    }

    /** A user typing a value into a field of an entry row (the row becomes current); refused on a disabled field. */
    public void setValueByUser(String key, Object value, int row) {
        if (!isEnabled(key, row)) {
            throw new IllegalStateException("Field " + key + " is disabled");
        }
        String entry = model.getEntryKeyOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        model.setValue(key, value, row);
    }

    /** A user selecting rows of an entry grid; the first becomes the current row. */
    public void selectEntryRows(String entryKey, int... rows) {
        selectedRows.put(entryKey, rows.clone());
        if (rows.length > 0 && model != null && model.hasField(entryKey)) {
            model.setEntryCurrentRowIndex(entryKey, rows[0]);
        }
    }

    /** Rows selected in an entry grid. */
    public int[] getSelectedEntryRows(String entryKey) {
        int[] rows = selectedRows.get(entryKey);
        return rows == null ? new int[0] : rows.clone();
    }

    /** A custom control raising an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(sourceControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /** A user clicking a basedata field (header, or the entry's current row). */
    public List<DynamicObject> f7Click(String fieldKey) {
        String entry = model.getEntryKeyOf(fieldKey);
        return f7Click(fieldKey, entry == null ? 0 : model.getEntryCurrentRowIndex(entry));
    }

    /**
     * A user clicking a basedata field on a row: beforeF7Select (cancel keeps the picker shut and
     * returns null), then the picker opens with the referenced entity's records filtered by the
     * show parameter's list filters, the event's custom filters, the edit's filter and the
     * entity form's f7controller. Returns the candidates; pick(...) chooses among them.
     */
    public List<DynamicObject> f7Click(String fieldKey, int row) {
        BasedataEdit edit = getControl(fieldKey);
        DynamicProperty prop = (DynamicProperty) model.getProperty(fieldKey);
        String entry = model.getEntryKeyOf(fieldKey);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        String ref = prop.getRefEntity();
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        lsp.setBillFormId(ref);
        lsp.setLookUp(true);
        lsp.setMultiSelect("mulbasedata".equals(prop.getType()));
        lsp.setParentPageId(getPageId());
        lsp.setAppId(parameter.getAppId());
        lsp.setCheckRightAppId(parameter.getCheckRightAppId());
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, prop, row, lsp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(before);
        }
        if (before.isCancel()) {
            pendingF7 = null;
            return null;
        }
        List<QFilter> filters = new ArrayList<>(lsp.getListFilterParameter().getAllFilters());
        filters.addAll(before.getCustomQFilters());
        if (edit.getQFilter() != null) {
            filters.add(edit.getQFilter());
        }
        addControllerFilters(FormMeta.load(ref), lsp, filters);
        List<DynamicObject> candidates = List.of(DataStore.query(ref, filters.toArray(new QFilter[0])));
        pendingF7 = new F7State(edit, row, lsp, candidates);
        return candidates;
    }

    /** Candidates of the open picker (empty when none is open). */
    public List<DynamicObject> getF7Candidates() {
        return pendingF7 == null ? List.of() : pendingF7.candidates();
    }

    /** The show parameter of the open picker, or null. */
    public ListShowParameter getF7ShowParameter() {
        return pendingF7 == null ? null : pendingF7.parameter();
    }

    /**
     * Picks records of the open picker by id: sets the field (propertyChanged) and fires
     * afterF7Select. Ids must be candidates; several only for a multi-select field.
     */
    public void pick(Object... ids) {
        F7State f7 = pendingF7;
        if (f7 == null) {
            throw new IllegalStateException("No picker is open");
        }
        if (ids.length > 1 && !f7.parameter().isMultiSelect()) {
            throw new IllegalArgumentException("Single-select picker");
        }
        for (Object id : ids) {
            if (f7.candidates().stream().noneMatch(c -> Values.toLong(c.getPkValue()) == Values.toLong(id))) {
                throw new IllegalArgumentException("Not offered by the picker: " + id);
            }
        }
        pendingF7 = null;
        String key = f7.edit().getKey();
        Object value = f7.parameter().isMultiSelect() ? List.of(ids) : ids.length == 0 ? null : ids[0];
        model.setValue(key, value, f7.row());
        AfterF7SelectEvent after = new AfterF7SelectEvent(f7.edit(), f7.row());
        for (AfterF7SelectListener l : new ArrayList<>(f7.edit().getAfterF7SelectListeners())) {
            l.afterF7Select(after);
        }
    }

    /** Answers the confirm shown last: the listener's plug-in gets confirmCallBack with the answer. */
    public void answerConfirm(MessageBoxResult answer) {
        if (pendingConfirms.isEmpty()) {
            throw new IllegalStateException("No confirm is shown");
        }
        Confirm confirm = pendingConfirms.remove(pendingConfirms.size() - 1);
        if (confirm.listener() != null) {
            confirm.listener().getPlugin().confirmCallBack(
                    new MessageBoxClosedEvent(this, confirm.listener().getCallBackId(), answer));
        }
    }

    /** The page returns data to its opener and closes. */
    public void returnDataToParentAndClose(Object data) {
        returnDataToParent(data);
        close();
    }

    // ---- recorded state

    /** Notifications of a kind ("error", "success", "tip") in order. */
    public List<String> getNotifications(String kind) {
        return notifications.stream().filter(e -> e.getKey().equals(kind)).map(Map.Entry::getValue).toList();
    }

    /** All notifications as (kind, message) in order. */
    public List<Map.Entry<String, String>> getAllNotifications() {
        return notifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** The confirm waiting for an answer, or null. */
    public Confirm getPendingConfirm() {
        return pendingConfirms.isEmpty() ? null : pendingConfirms.get(pendingConfirms.size() - 1);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    /** Enabled state of a field on a row (the row's own setting, else the field's). */
    public boolean isEnabled(String key, int row) {
        DynamicObject holder = model == null ? null : model.holder(key, row);
        Boolean own = holder == null ? null : rowEnabled.getOrDefault(holder, Map.of()).get(key);
        return own != null ? own : isEnabled(key);
    }

    /** Must-input as set by the plug-ins, else as the entity metadata says. */
    public boolean isMustInput(String key) {
        Boolean own = mustInput.get(key);
        if (own != null) {
            return own;
        }
        return model != null && model.getProperty(key) instanceof DynamicProperty dp && dp.isMustInput();
    }

    /** Metadata sent to a control by updateControlMetadata (merged), or an empty map. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, Map.of());
    }

    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    /** Forms opened from this page, in order. */
    public List<StandinFormView> getShownForms() {
        return shownForms;
    }

    /** The form opened last from this page, or null. */
    public StandinFormView getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    /** Client actions as (action, parameter), e.g. ("download", url). */
    public List<Map.Entry<String, Object>> getClientActions() {
        return clientActions;
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Result of the last operation (a cancelled one fails with "cancelled"), or null. */
    public OperationResult getLastOperationResult() {
        return lastOperationResult;
    }

    /** Text of a label, content of an html, url of an image or data of a custom control. */
    public Object getControlValue(String key) {
        Control c = getControl(key);
        if (c instanceof Label l) {
            return l.getText();
        }
        if (c instanceof Html h) {
            return h.getContent();
        }
        if (c instanceof Image i) {
            return i.getUrl();
        }
        return c instanceof CustomControl cc ? cc.getData() : null;
    }
}
