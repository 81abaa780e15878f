// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): app log service.
package kd.bos.log.api;

/** Writes application logs; obtained from ServiceFactory. */
public interface ILogService {

    /** Records one application log entry. */
    void addLog(AppLogInfo logInfo);
}
