package net.selsavan.eisdigital.base.pojo;

import java.io.Serializable;

/**
 * A push message as kept in the pushnotif table and shown in the inbox. data holds the message's
 * JSON payload text; msgDateTime is epoch milliseconds.
 */
public class PushMessage implements Serializable {

    private Long pushNotifId;
    private String title;
    private String body;
    private String action;
    private String data;
    private Long msgDateTime;

    public PushMessage() {
    }

    /**
     * A message that is only shown, e.g. the inbox's notice row; the other fields stay null.
     */
    public PushMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public Long getPushNotifId() {
        return pushNotifId;
    }

    public void setPushNotifId(Long pushNotifId) {
        this.pushNotifId = pushNotifId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getMsgDateTime() {
        return msgDateTime;
    }

    public void setMsgDateTime(Long msgDateTime) {
        this.msgDateTime = msgDateTime;
    }
}
