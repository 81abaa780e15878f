// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): export plug-in events.
package kd.hr.expt.common.plugin;

/** An export plug-in: the host calls beforeQueryRefBd for each reference column it exports. */
public interface HRExportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }
}
