package kd.opmc.pbs.business.domain.msg.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper.SendState;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

/**
 * 消息日志领域服务 (pbs_msglog). A message is handed to the host's message center, which gives it
 * a message id; its log keeps that id (msgid) and later takes the send state the message center
 * answers for it.
 */
public class MsgLogDomainService {
    /** Message channel code of the task messages (a msg_template msgchannel value). */
    public static final String MSG_CHANNEL = "email";
    /** Message type code of the task messages (a msg_template msgtype value). */
    public static final String MSG_TYPE = "notice";
    /** sendstatus (the message center's send state): handed over, not yet sent. */
    public static final String SEND_STATUS_WAITING = "0";
    /** sendstatus (the message center's send state): sent. */
    public static final String SEND_STATUS_SENT = "1";

    private final HRBaseServiceHelper msgLogHelper = new HRBaseServiceHelper("pbs_msglog");

    /**
     * Hands one task message to receiver (a bos_user) to the message center, logs it with the
     * message id the message center gives and returns that id.
     */
    public Long sendTaskMsg(String title, String content, DynamicObject receiver) {
        MessageInfo message = new MessageInfo();
        message.setUserIds(List.of(receiver.getLong("id")));
        message.setTitle(title);
        message.setContent(content);
        message.setNotifyType(MSG_CHANNEL);
        message.setType(MSG_TYPE);
        Long msgId = MessageCenterServiceHelper.sendMessage(message);

        DynamicObject log = msgLogHelper.generateEmptyDynamicObject();
        log.set("title", title);
        log.set("content", content);
        log.set("receiver", receiver);
        log.set("msgchannels", MSG_CHANNEL);
        log.set("fmsgtype", MSG_TYPE);
        log.set("msgtemplatesc", "");
        log.set("msgid", String.valueOf(msgId));
        log.set("sendstatus", SEND_STATUS_WAITING);
        msgLogHelper.saveOne(log);
        return msgId;
    }

    /**
     * Updates the logs not yet sent: asks the message center for the send state of their message
     * ids and writes the state and send time it answers. A log whose id the message center does not
     * know is left as it is. The update runs in the calling thread, before the log list is read.
     */
    public void updateMsgLogsByMsgIdAsync() {
        DynamicObject[] logs = msgLogHelper.query("id,msgid,sendstatus,sendtime",
            new QFilter[] {new QFilter("sendstatus", "!=", SEND_STATUS_SENT)});
        Map<Long, List<DynamicObject>> logsByMsgId = new HashMap<>(16);
        for (DynamicObject log : logs) {
            Long msgId = toMsgId(log.getString("msgid"));
            if (msgId != null) {
                logsByMsgId.computeIfAbsent(msgId, k -> new ArrayList<>(1)).add(log);
            }
        }
        if (logsByMsgId.isEmpty()) {
            return;
        }
        Map<Long, SendState> states = MessageCenterServiceHelper.getSendStates(new ArrayList<>(logsByMsgId.keySet()));
        List<DynamicObject> changed = new ArrayList<>(states.size());
        states.forEach((msgId, state) -> {
            for (DynamicObject log : logsByMsgId.get(msgId)) {
                if (!state.state().equals(log.getString("sendstatus"))) {
                    log.set("sendstatus", state.state());
                    log.set("sendtime", state.sendTime());
                    changed.add(log);
                }
            }
        });
        if (!changed.isEmpty()) {
            msgLogHelper.save(changed.toArray(new DynamicObject[0]));
        }
        OpmcLogUtils.info("MsgLogDomainService.updateMsgLogsByMsgIdAsync",
            "msg ids asked: " + logsByMsgId.size() + ", logs updated: " + changed.size());
    }

    /** The message id held in a log's msgid, null when it holds none. */
    private static Long toMsgId(String msgId) {
        try {
            return msgId == null ? null : Long.valueOf(msgId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
