// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): data model of a parameter form.
package kd.bos.entity.datamodel;

/** Model of a parameter form: the org its parameters belong to. */
public interface IParameterModel extends IDataModel {
    Long getOrgId();
}
