// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): runs an export through its plug-in.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

/**
 * Exports an entity the way the host's export does: for each basedata/mulbasedata column the
 * plug-in's beforeQueryRefBd sets the filters of the referenced records offered with the export
 * (the reference sheet); then the entity's records matching the given filters become rows (field
 * key to value; references as their number, or id when the entity has no number; multi-select
 * references comma-joined; entries left out).
 */
public final class ExportRuntime {

    private ExportRuntime() {
    }

    /** What an export produced. */
    public static final class ExportResult {
        private final Map<String, QFilter[]> refFilters = new LinkedHashMap<>();
        private final Map<String, List<DynamicObject>> refRecords = new LinkedHashMap<>();
        private final List<Map<String, Object>> rows = new ArrayList<>();

        /** Filters per reference column after beforeQueryRefBd. */
        public Map<String, QFilter[]> getRefFilters() { return refFilters; }
        /** The referenced records each reference column offers (its filters applied). */
        public Map<String, List<DynamicObject>> getRefRecords() { return refRecords; }
        /** The exported rows, ordered by id. */
        public List<Map<String, Object>> getRows() { return rows; }
    }

    /** Exports the records of the entity matching the filters. */
    public static ExportResult run(HRExportPlugin plugin, String entity, QFilter... filters) {
        ExportResult result = new ExportResult();
        List<DynamicProperty> fields = ImportRuntime.fields(EntityMetadataCache.getDataEntityType(entity));
        for (DynamicProperty p : fields) {
            if (p.getRefEntity() != null) {
                BeforeQueryRefBdEventArgs q = new BeforeQueryRefBdEventArgs(p.getName(), p.getRefEntity(), new QFilter[0]);
                plugin.beforeQueryRefBd(q);
                result.refFilters.put(p.getName(), q.getFilters());
                result.refRecords.put(p.getName(), Arrays.asList(DataStore.query(p.getRefEntity(), q.getFilters())));
            }
        }
        for (DynamicObject obj : DataStore.query(entity, filters)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", obj.getPkValue());
            for (DynamicProperty p : fields) {
                Object v = obj.get(p.getName());
                if ("basedata".equals(p.getType())) {
                    v = v == null ? null : refText((DynamicObject) v);
                } else if ("mulbasedata".equals(p.getType())) {
                    List<String> parts = new ArrayList<>();
                    for (DynamicObject r : obj.getDynamicObjectCollection(p.getName())) {
                        DynamicObject ref = r.getDynamicObject("fbasedataid");
                        if (ref != null) {
                            parts.add(refText(ref));
                        }
                    }
                    v = String.join(",", parts);
                }
                row.put(p.getName(), v);
            }
            result.rows.add(row);
        }
        return result;
    }

    private static String refText(DynamicObject ref) {
        return ref.getDataEntityType().getProperty("number") != null ? ref.getString("number")
                : String.valueOf(ref.getPkValue());
    }
}
