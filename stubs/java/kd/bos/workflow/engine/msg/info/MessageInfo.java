// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a message handed to the message center.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

/** A message to users: receivers (bos_user ids), title, content, channel (notifyType) and type. */
public class MessageInfo {

    private List<Long> userIds = new ArrayList<>();
    private String title;
    private String content;
    private String notifyType;
    private String type;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The channel code(s), such as "email" or "sms". */
    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    /** The message type code, such as "notice". */
    public void setType(String type) {
        this.type = type;
    }
}
