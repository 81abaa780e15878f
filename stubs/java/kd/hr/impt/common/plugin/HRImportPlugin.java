// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): import plug-in events.
package kd.hr.impt.common.plugin;

/**
 * An import plug-in. The host calls, in order: afterLoadStartPage (the start page is open; the
 * plug-in may set ext params that every later event gets), beforeCreateHeaderColumn (template
 * headers), beforeInitValidator (add validators), beforeQueryRefBd per reference column (narrow
 * the records a value may reference), beforeCallOperation (the objects about to be saved).
 */
public interface HRImportPlugin {

    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
