// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): runs an import through its plug-in.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * Imports rows into the entity of a list the way the host's import does, started from the list: the
 * import plug-ins that the list's metadata names ("importPlugins") are created and get their events
 * in turn:
 * <ol>
 * <li>the start page {@value #START_PAGE_FORM} is opened with the custom params (no plug-ins) and
 * afterLoadStartPage gets its page id; the ext params it sets go to every later event;</li>
 * <li>beforeCreateHeaderColumn gets the template headers: one format for the entity, a column per
 * field ("Name", "Type", "MustInput", "RefEntity");</li>
 * <li>beforeInitValidator collects validators;</li>
 * <li>beforeQueryRefBd per basedata/mulbasedata column; its filters limit the referenced records
 * (matched by number or id) a value may name;</li>
 * <li>validation: BEFORE validators, the host's own check (values convert to the field type,
 * combo values/captions exist, references resolve), then AFTER validators, all writing row logs;</li>
 * <li>rows without a log become objects, beforeCallOperation gets them, and they are saved.</li>
 * </ol>
 * Each row is one bill; its start and end index is its 0-based position in the row list, the sheet
 * name is the entity name. Blank values keep the field default; unknown columns and entries are
 * ignored.
 */
public final class ImportRuntime {

    /** Form id of the import start page. */
    public static final String START_PAGE_FORM = "hies_importstart";

    private ImportRuntime() {
    }

    /** What an import did. */
    public static final class ImportResult {
        private String extParams;
        private List<ExportHeaderWriterFormat> headerColumns;
        private final Map<String, QFilter[]> refFilters = new LinkedHashMap<>();
        private final ImportLog log = new ImportLog();
        private final List<DynamicObject> savedObjects = new ArrayList<>();

        /** The ext params set at the start page (JSON text, or null). */
        public String getExtParams() { return extParams; }
        /** The template header formats after beforeCreateHeaderColumn. */
        public List<ExportHeaderWriterFormat> getHeaderColumns() { return headerColumns; }
        /** Filters per reference column after beforeQueryRefBd. */
        public Map<String, QFilter[]> getRefFilters() { return refFilters; }
        public List<WriteRowLogParam> getRowLogs() { return log.getRowLogs(); }
        /** The saved objects, reloaded from the store. */
        public List<DynamicObject> getSavedObjects() { return savedObjects; }
    }

    /**
     * Imports the rows (field key to value) into the entity of the list.
     *
     * @param listFormId the form whose list the import is started from
     * @param customParams custom params of the import start page
     * @param checkRightAppId the start page's check-right app id (may be null)
     */
    public static ImportResult run(String listFormId, List<Map<String, Object>> rows,
            Map<String, Object> customParams, String checkRightAppId) {
        FormMeta meta = FormMeta.load(listFormId);
        String entity = meta.getListEntity();
        List<HRImportPlugin> plugins = meta.createListPlugins("importPlugins", HRImportPlugin.class);
        ImportResult result = new ImportResult();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);

        FormShowParameter start = new FormShowParameter();
        start.setFormId(START_PAGE_FORM);
        start.setCheckRightAppId(checkRightAppId);
        if (customParams != null) {
            customParams.forEach(start::setCustomParam);
        }
        AfterLoadStartPageEventArgs loaded = new AfterLoadStartPageEventArgs(FormRuntime.openNoPlugin(start));
        plugins.forEach(p -> p.afterLoadStartPage(loaded));
        String ext = loaded.getExtParams();
        result.extParams = ext;

        Map<String, Map<String, Object>> columns = new LinkedHashMap<>();
        for (DynamicProperty p : fields(type)) {
            Map<String, Object> col = new LinkedHashMap<>();
            col.put("Name", p.getDisplayName().getLocaleValue());
            col.put("Type", p.getType());
            col.put("MustInput", p.isMustInput());
            if (p.getRefEntity() != null) {
                col.put("RefEntity", p.getRefEntity());
            }
            columns.put(p.getName(), col);
        }
        result.headerColumns = new ArrayList<>(List.of(new ExportHeaderWriterFormat(entity, columns)));
        BeforeCreateHeaderColumnEventArgs header = new BeforeCreateHeaderColumnEventArgs(ext, result.headerColumns);
        plugins.forEach(p -> p.beforeCreateHeaderColumn(header));

        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs(ext);
        plugins.forEach(p -> p.beforeInitValidator(init));

        Map<String, List<DynamicObject>> refs = refRecords(type, p -> {
            BeforeQueryRefBdEventArgs q = new BeforeQueryRefBdEventArgs(ext, p.getName(), p.getRefEntity(), new QFilter[0]);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(q));
            result.refFilters.put(p.getName(), q.getFilters());
            return q.getFilters();
        });

        List<ImportBillData> bills = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(entity, new JSONObject(new LinkedHashMap<>(rows.get(i))));
            bills.add(new ImportBillData(entity, i, i, data));
        }
        runValidators(init, ValidatorOrderEnum.BEFORE, bills, result.log);
        List<DynamicObject> objects = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            objects.add(build(entity, type, rows.get(i), i, refs, result.log));
        }
        runValidators(init, ValidatorOrderEnum.AFTER, bills, result.log);

        List<DynamicObject> valid = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            if (!result.log.hasLog(i)) {
                valid.add(objects.get(i));
            }
        }
        if (!valid.isEmpty()) {
            Object[] toSave = valid.toArray();
            BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs(ext, toSave);
            plugins.forEach(p -> p.beforeCallOperation(call));
            for (Object o : toSave) {
                Object pk = DataStore.save((DynamicObject) o);
                result.savedObjects.add(DataStore.load(entity, pk));
            }
        }
        return result;
    }

    private static void runValidators(BeforeInitValidatorEventArgs init, ValidatorOrderEnum order,
            List<ImportBillData> bills, ImportLog log) {
        for (Map.Entry<?, AbstractValidateHandler> v : init.getValidators()) {
            ValidatorOrderEnum role = v.getValue().setValidatorRole();
            if ((role == null ? ValidatorOrderEnum.AFTER : role) == order) {
                v.getValue().validate(bills, log);
            }
        }
    }

    /**
     * The records each reference field of the type may name: those of its referenced entity that
     * meet the filters the plug-in gives for the field (through pluginFilters).
     */
    static Map<String, List<DynamicObject>> refRecords(DynamicObjectType type,
            Function<DynamicProperty, QFilter[]> pluginFilters) {
        Map<String, List<DynamicObject>> refs = new LinkedHashMap<>();
        for (DynamicProperty p : fields(type)) {
            if (p.getRefEntity() != null) {
                refs.put(p.getName(), Arrays.asList(DataStore.query(p.getRefEntity(), pluginFilters.apply(p))));
            }
        }
        return refs;
    }

    /** The importable fields of the type: typed, not implicit, not entries. */
    private static List<DynamicProperty> fields(DynamicObjectType type) {
        List<DynamicProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty dp && dp.getType() != null && !dp.isImplicit()
                    && !"entry".equals(dp.getType())) {
                list.add(dp);
            }
        }
        return list;
    }

    /** Builds the object of one row; every value that does not fit its field gets a row log. */
    private static DynamicObject build(String entity, DynamicObjectType type, Map<String, Object> row, int index,
            Map<String, List<DynamicObject>> refs, ImportLog log) {
        DynamicObject obj = DataStore.newObject(entity);
        List<DynamicProperty> fields = fields(type);
        for (Map.Entry<String, Object> cell : row.entrySet()) {
            IDataEntityProperty prop = type.getProperty(cell.getKey());
            Object raw = cell.getValue();
            if (!(prop instanceof DynamicProperty p) || !fields.contains(p) || raw == null
                    || String.valueOf(raw).isBlank()) {
                continue;
            }
            String text = String.valueOf(raw).trim();
            try {
                switch (p.getType()) {
                    case "basedata" -> {
                        obj.set(p.getName(), findRef(refs.get(p.getName()), text));
                    }
                    case "mulbasedata" -> {
                        DynamicObjectCollection coll = obj.getDynamicObjectCollection(p.getName());
                        for (String part : text.split("[,，;；]")) {
                            if (!part.isBlank()) {
                                coll.addNew().set("fbasedataid", findRef(refs.get(p.getName()), part.trim()));
                            }
                        }
                    }
                    default -> obj.set(p.getName(), convert(p, raw, text));
                }
            } catch (RuntimeException e) {
                log.writeRowLog(new WriteRowLogParam(entity, index, index, index, 0,
                        String.format("“%s”的值“%s”无效：%s", p.getDisplayName().getLocaleValue(), text, e.getMessage())));
            }
        }
        return obj;
    }

    private static DynamicObject findRef(List<DynamicObject> allowed, String text) {
        for (DynamicObject ref : allowed) {
            boolean hasNumber = ref.getDataEntityType().getProperty("number") != null;
            if ((hasNumber && text.equals(ref.getString("number"))) || text.equals(String.valueOf(ref.getPkValue()))) {
                return ref;
            }
        }
        throw new IllegalArgumentException("引用的数据不存在或无权使用");
    }

    /** Converts a cell to the value of a simple field. */
    private static Object convert(DynamicProperty p, Object raw, String text) {
        switch (p.getType()) {
            case "integer":
                return raw instanceof Number n ? n.intValue() : Integer.valueOf(text);
            case "long":
                return raw instanceof Number n ? n.longValue() : Long.valueOf(text);
            case "decimal":
                return raw instanceof BigDecimal b ? b : new BigDecimal(text);
            case "boolean":
                if (raw instanceof Boolean b) {
                    return b;
                }
                if (List.of("true", "1", "是").contains(text.toLowerCase())) {
                    return Boolean.TRUE;
                }
                if (List.of("false", "0", "否").contains(text.toLowerCase())) {
                    return Boolean.FALSE;
                }
                throw new IllegalArgumentException("不是布尔值");
            case "date":
                return Values.toDate(raw);
            case "combo":
                return comboValue((ComboProp) p, text);
            case "mulcombo": {
                StringBuilder sb = new StringBuilder(",");
                for (String part : text.split("[,，]")) {
                    if (!part.isBlank()) {
                        sb.append(comboValue((ComboProp) p, part.trim())).append(',');
                    }
                }
                return sb.toString();
            }
            default:
                return text;
        }
    }

    private static String comboValue(ComboProp p, String text) {
        for (ValueMapItem o : p.getComboItems()) {
            if (text.equals(o.getValue()) || text.equals(o.getName().getLocaleValue())) {
                return o.getValue();
            }
        }
        throw new IllegalArgumentException("不是可选项");
    }
}
