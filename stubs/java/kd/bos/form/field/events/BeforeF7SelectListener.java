// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): listener before a picker opens.
package kd.bos.form.field.events;

/** Called before a basedata field's picker opens. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
