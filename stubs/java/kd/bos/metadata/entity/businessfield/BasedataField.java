// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a basedata field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/** Design-time metadata of a basedata field; its "ref" is the base entity number. */
public class BasedataField extends Field {
    @Override
    protected String getFieldType() {
        return "basedata";
    }

    public void setBaseEntityId(String baseEntityId) {
        props.put("baseentityid", baseEntityId);
    }

    public void setBaseEntityNumber(String baseEntityNumber) {
        props.put("ref", baseEntityNumber);
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        props.put("openfuzzyquery", openFuzzyQuery);
    }

    public void setViewDetail(boolean viewDetail) {
        props.put("viewdetail", viewDetail);
    }
}
