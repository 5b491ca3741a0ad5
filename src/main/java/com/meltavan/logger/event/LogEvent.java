package com.meltavan.logger.event;

/**
 * 日志记录事件
 * <p>
 * 环形缓冲区中预分配并重复使用的事件。
 * <p>
 */
public class LogEvent {

    private String topic;
    private String msg;

    /**
     * 设置事件内容
     *
     * @param topic 发布主题
     * @param msg   日志内容
     */
    public void set(String topic, String msg) {
        // Both fields are overwritten, since a reused instance still holds the previous values.
        this.topic = topic;
        this.msg = msg;
    }

    public String getTopic() {
        return topic;
    }

    public String getMsg() {
        return msg;
    }

}
