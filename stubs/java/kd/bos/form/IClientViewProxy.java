// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): actions sent to the client.
package kd.bos.form;

/** Collects actions (download, ...) that the host sends to the browser. */
public interface IClientViewProxy {
    void addAction(String action, Object param);
}
