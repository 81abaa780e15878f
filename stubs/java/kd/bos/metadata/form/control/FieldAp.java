// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a field's control.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/** The control of a field, with its layout; createControl() nests the field under "field". */
public class FieldAp extends ControlAp {
    private Field field;

    @Override
    protected String getControlType() {
        return "fieldap";
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setFieldStyle(int fieldStyle) {
        props.put("fieldstyle", fieldStyle);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        props.put("fireupdevt", fireUpdEvt);
    }

    public void setFullLine(boolean fullLine) {
        props.put("fullline", fullLine);
    }

    public void setHeight(LocaleString height) {
        props.put("height", height == null ? null : height.getLocaleValue());
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        props.put("nodisplayscalezero", noDisplayScaleZero);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (field != null) {
            map.put("field", field.createField());
        }
        return map;
    }
}
