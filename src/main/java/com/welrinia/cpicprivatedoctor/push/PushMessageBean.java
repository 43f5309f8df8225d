/*
 * Carries one received push: the custom message text, the extras JSON text, and the notification
 * title, content and id. It is created through newInstance and filled through setters. The nested
 * Message type is the shape that the message or extras JSON is read into, giving its code and
 * messageType. toString prints every field for logging.
 */
package com.welrinia.cpicprivatedoctor.push;

/**
 * 推送消息：自定义消息内容、附加字段（JSON）、标题、内容、通知id
 */
public class PushMessageBean {
    private String message;
    private String extras;
    private String title;
    private String content;
    private int notifactionId;

    public static PushMessageBean newInstance() {
        return new PushMessageBean();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    /**
     * Unset strings print as null, and an unset id prints as 0.
     */
    @Override
    public String toString() {
        return "PushMessageBean{message=" + message + ", extras=" + extras + ", title=" + title
                + ", content=" + content + ", notifactionId=" + notifactionId + "}";
    }

    /**
     * message / extras 中的 JSON
     */
    public static class Message {
        private String code;
        private String messageType;

        public String getCode() {
            return code;
        }

        public String getMessageType() {
            return messageType;
        }
    }
}
