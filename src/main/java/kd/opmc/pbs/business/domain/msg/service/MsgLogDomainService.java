package kd.opmc.pbs.business.domain.msg.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息日志领域服务 (pbs_msglog). A log is written when a message is handed to the message
 * center, which gives it a message id (msgid); its send status is then updated from that id.
 */
public class MsgLogDomainService {
    /** Message channel code of the task messages (a msg_template msgchannel value). */
    public static final String MSG_CHANNEL = "email";
    /** Message type code of the task messages (a msg_template msgtype value). */
    public static final String MSG_TYPE = "notice";
    /** sendstatus: handed over, not yet sent. */
    public static final String SEND_STATUS_WAITING = "0";
    /** sendstatus: sent. */
    public static final String SEND_STATUS_SENT = "1";

    private final HRBaseServiceHelper msgLogHelper = new HRBaseServiceHelper("pbs_msglog");

    /**
     * Stores the log of one task message to receiver (a bos_user) and returns its message id.
     */
    public String saveTaskMsgLog(String title, String content, DynamicObject receiver) {
        DynamicObject log = msgLogHelper.generateEmptyDynamicObject();
        String msgId = UUID.randomUUID().toString();
        log.set("title", title);
        log.set("content", content);
        log.set("receiver", receiver);
        log.set("msgchannels", MSG_CHANNEL);
        log.set("fmsgtype", MSG_TYPE);
        log.set("msgtemplatesc", "");
        log.set("msgid", msgId);
        log.set("sendstatus", SEND_STATUS_WAITING);
        msgLogHelper.saveOne(log);
        return msgId;
    }

    /**
     * Updates the send status of the logs from their message ids: every log that holds a message
     * id and is not yet marked sent becomes sent, with the send time. The stand-in host has no
     * message queue, so the update runs in the calling thread.
     */
    public void updateMsgLogsByMsgIdAsync() {
        DynamicObject[] logs = msgLogHelper.query("id,msgid,sendstatus,sendtime",
            new QFilter[0]);
        List<DynamicObject> changed = new ArrayList<>(logs.length);
        Date now = new Date();
        for (DynamicObject log : logs) {
            String msgId = log.getString("msgid");
            if (msgId != null && !msgId.trim().isEmpty() && !SEND_STATUS_SENT.equals(log.getString("sendstatus"))) {
                log.set("sendstatus", SEND_STATUS_SENT);
                log.set("sendtime", now);
                changed.add(log);
            }
        }
        if (!changed.isEmpty()) {
            msgLogHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }
}
