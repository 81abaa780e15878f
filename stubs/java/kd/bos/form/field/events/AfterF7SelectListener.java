// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): listener after a pick.
package kd.bos.form.field.events;

/** Called after values were picked in a basedata field's picker. */
public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent e);
}
