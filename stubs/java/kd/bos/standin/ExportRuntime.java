// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): runs an export through its plug-in.
package kd.bos.standin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

/**
 * Exports an entity the way the host's export does as far as its plug-in takes part: for each
 * basedata/mulbasedata column the plug-in's beforeQueryRefBd sets the filters of the referenced
 * records offered with the export (the reference sheet).
 */
public final class ExportRuntime {

    private ExportRuntime() {
    }

    /** What an export produced. */
    public static final class ExportResult {
        private final Map<String, List<DynamicObject>> refRecords;

        private ExportResult(Map<String, List<DynamicObject>> refRecords) {
            this.refRecords = refRecords;
        }

        /** The referenced records each reference column offers (its filters applied). */
        public Map<String, List<DynamicObject>> getRefRecords() { return refRecords; }
    }

    /** Exports the entity. */
    public static ExportResult run(HRExportPlugin plugin, String entity) {
        return new ExportResult(ImportRuntime.refRecords(EntityMetadataCache.getDataEntityType(entity), p -> {
            BeforeQueryRefBdEventArgs q = new BeforeQueryRefBdEventArgs(p.getName(), p.getRefEntity(), new QFilter[0]);
            plugin.beforeQueryRefBd(q);
            return q.getFilters();
        }));
    }
}
