// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): opens lists and formats grid cells.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

/**
 * Opens a list: a form of kind list/treelist of its own, by the form id of its show parameter, or
 * else the "list" part (kind, plugins, columns, operations, controls, tree) of the bill form named
 * by the ListShowParameter's billFormId (the form id when none is named).
 */
public final class ListRuntime {
    private ListRuntime() {
    }

    /** Opens a list as a child of parent (null for a top-level list); called by FormRuntime. */
    public static StandinListView open(FormShowParameter param, StandinFormView parent) {
        ListShowParameter lsp = param instanceof ListShowParameter l ? l : new ListShowParameter();
        if (lsp != param) {
            lsp.setFormId(param.getFormId());
            lsp.setPageId(param.getPageId());
            lsp.setAppId(param.getAppId());
            lsp.setCaption(param.getCaption());
            lsp.setCloseCallBack(param.getCloseCallBack());
            lsp.getCustomParams().putAll(param.getCustomParams());
        }
        FormMeta own = FormMeta.load(lsp.getFormId());
        boolean ownList = own != null && own.isList();
        if (lsp.getBillFormId() == null) {
            lsp.setBillFormId(ownList ? own.getListEntity() : lsp.getFormId());
        }
        FormMeta meta = ownList ? own : FormMeta.load(lsp.getBillFormId());
        if (meta == null) {
            throw new IllegalArgumentException("No form metadata for list of " + lsp.getBillFormId());
        }
        return (StandinListView) new StandinListView(lsp, meta, parent).open();
    }

    /** Opens the list of a bill form at top level (for tests and the example). */
    public static StandinListView openList(String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(billFormId);
        return open(param, null);
    }

    /**
     * The default display value of a cell: combo captions, a referenced object's name (or number),
     * the names of a multi-select reference, else the value; null when the path does not resolve.
     */
    public static Object displayValue(DynamicObject row, String key) {
        DynamicObject owner = row;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1 && owner != null; i++) {
            if (owner.getDataEntityType().getProperty(parts[i]) == null) {
                return null;
            }
            owner = owner.get(parts[i]) instanceof DynamicObject d ? d : null;
        }
        String last = parts[parts.length - 1];
        if (owner == null || owner.getDataEntityType().getProperty(last) == null) {
            return null;
        }
        IDataEntityProperty prop = owner.getDataEntityType().getProperty(last);
        Object value = owner.get(last);
        if (prop instanceof ComboProp combo) {
            List<String> captions = new ArrayList<>();
            for (String code : Values.text(value) == null ? new String[0] : Values.text(value).split(",")) {
                combo.getComboItems().stream().filter(o -> o.getValue().equals(code)).findFirst()
                        .ifPresent(o -> captions.add(o.getName().getLocaleValue()));
            }
            return captions.isEmpty() ? value : String.join(",", captions);
        }
        if (value instanceof DynamicObject ref) {
            return nameOf(ref);
        }
        if (value instanceof DynamicObjectCollection rows) {
            List<String> names = new ArrayList<>();
            for (DynamicObject r : rows) {
                Object ref = r.getDataEntityType().getProperty("fbasedataid") != null ? r.get("fbasedataid") : r;
                names.add(ref instanceof DynamicObject d ? String.valueOf(nameOf(d)) : Values.text(ref));
            }
            return String.join(",", names);
        }
        return value;
    }

    private static Object nameOf(DynamicObject ref) {
        for (String k : new String[] {"name", "number"}) {
            if (ref.getDataEntityType().getProperty(k) != null && ref.get(k) != null) {
                return Values.text(ref.get(k));
            }
        }
        return ref.getPkValue();
    }
}
