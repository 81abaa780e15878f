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
 * Exports the entity of a list the way the host's export does as far as its plug-ins take part:
 * started from the list, the export plug-ins that the list's metadata names ("exportPlugins") are
 * created, and for each basedata/mulbasedata column their beforeQueryRefBd sets the filters of the
 * referenced records offered with the export (the reference sheet).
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

    /** Exports the entity of the list of the form listFormId. */
    public static ExportResult run(String listFormId) {
        FormMeta meta = FormMeta.load(listFormId);
        List<HRExportPlugin> plugins = meta.createListPlugins("exportPlugins", HRExportPlugin.class);
        return new ExportResult(ImportRuntime.refRecords(EntityMetadataCache.getDataEntityType(meta.getListEntity()), p -> {
            BeforeQueryRefBdEventArgs q = new BeforeQueryRefBdEventArgs(p.getName(), p.getRefEntity(), new QFilter[0]);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(q));
            return q.getFilters();
        }));
    }
}
