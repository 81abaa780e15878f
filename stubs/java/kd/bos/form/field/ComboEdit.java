// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): edit control of a combo field.
package kd.bos.form.field;

/** Edit control of a combo field. */
public class ComboEdit extends FieldEdit {
}
