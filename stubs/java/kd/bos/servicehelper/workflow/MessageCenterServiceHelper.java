// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the message center.
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.standin.HostData;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Hands messages to the host's message center and answers their send state. The messages and
 * their states are kept in HostData; a message starts not yet sent and is sent when the channel
 * delivers it (HostData.markMessageSent).
 */
public final class MessageCenterServiceHelper {

    /** Send state: handed over, not yet sent. */
    public static final String STATE_WAITING = "0";
    /** Send state: sent. */
    public static final String STATE_SENT = "1";

    /** The send state of a message: its state code and, once sent, the send time. */
    public record SendState(String state, Date sendTime) {
    }

    private MessageCenterServiceHelper() {
    }

    /** Hands the message to the message center and returns the id it gives the message. */
    public static Long sendMessage(MessageInfo message) {
        return HostData.addMessage(message);
    }

    /** Maps each of the ids that the message center knows to the send state of its message. */
    public static Map<Long, SendState> getSendStates(List<Long> msgIds) {
        return HostData.getMessageStates(msgIds);
    }
}
