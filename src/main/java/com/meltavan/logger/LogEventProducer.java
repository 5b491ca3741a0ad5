/*
 * Publishes topic and message pairs into the Disruptor ring buffer, acting as its own translator
 * so translateTo copies the arguments into a reused slot. When the buffer stays full, messages go
 * to an optional fallback FileAppender instead.
 */
package com.meltavan.logger;

import com.meltavan.common.FileAppender;
import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.EventTranslatorVararg;
import com.lmax.disruptor.RingBuffer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志记录生产器
 */
public class LogEventProducer implements EventTranslatorVararg<LogEvent> {

    // 溢出阀值
    private static final int OVERFLOW_THRESHOLD = 50;

    private final RingBuffer<LogEvent> ringBuffer;
    private FileAppender fileAppender;
    private final AtomicInteger counter = new AtomicInteger();


    /**
     * 构造函数
     *
     * @param ringBuffer ringBuffer
     */
    public LogEventProducer(final RingBuffer ringBuffer) {
        this.ringBuffer = ringBuffer;
    }

    /**
     * 触发事件发送过程
     *
     * @param topic topic
     * @param msg   msg
     */
    public void next(String topic, String msg) {
        // More than 1000 free slots means pressure has eased, so the overflow count starts over.
        if (ringBuffer.remainingCapacity() > 1000) {
            counter.set(0);
        }
        // Calls 1 to 50 that find the buffer full still publish and wait for space; from the 51st
        // on, each message is diverted without its topic, until capacity exceeds 1000 again.
        if (ringBuffer.remainingCapacity() <= 0 && counter.incrementAndGet() > OVERFLOW_THRESHOLD) {
            if (null != fileAppender) {
                try {
                    fileAppender.write(msg);
                } catch (IOException e) {
                    //ignore
                }
            }
            // A diverted message is dropped when no fallback appender is set or its write fails.
            return;
        }
        ringBuffer.publishEvent(this, topic, msg);
    }

    /**
     * 转移日志记录事件配置属性值
     *
     * @param logEvent 日志记录事件
     * @param sequence 日志事件序列号
     * @param args     topic, msg
     */
    @Override
    public void translateTo(LogEvent logEvent, long sequence, Object... args) {
        // args follow the order passed to publishEvent: topic first, then message.
        logEvent.set(String.valueOf(args[0]), String.valueOf(args[1]));
    }

    /**
     * 设置异常输出异步监听器
     *
     * @param fileAppender
     */
    public void setFileAppender(FileAppender fileAppender) {
        this.fileAppender = fileAppender;
    }
}
