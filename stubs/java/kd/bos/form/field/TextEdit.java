// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): edit control of a text field.
package kd.bos.form.field;

/** Edit control of a text field. */
public class TextEdit extends FieldEdit {
}
