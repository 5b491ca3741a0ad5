/*
 * Sends each log event's message to its topic through KafkaManager, reporting processed sequences
 * back to the Disruptor in batches.
 */
package com.meltavan.logger.handler;

import com.meltavan.common.KafkaManager;
import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceReportingEventHandler;

/**
 * Kafka处理器
 */
public class LogEventKafkaHandler implements SequenceReportingEventHandler<LogEvent> {
    private static final int NOTIFY_PROGRESS_THRESHOLD = 50;
    private Sequence sequenceCallback;
    private int counter;

    @Override
    public void onEvent(LogEvent logEvent, long sequence, boolean endOfBatch) throws Exception {
        KafkaManager.sendMsg(logEvent.getTopic(), logEvent.getMsg());
        // Pre-increment makes the report fire on the 51st event since the last reset; for example,
        // counter going from 50 to 51 sets the sequence and resets to zero.
        if (++counter > NOTIFY_PROGRESS_THRESHOLD) {
            sequenceCallback.set(sequence);
            counter = 0;
        }
    }

    @Override
    public void setSequenceCallback(Sequence sequence) {
        this.sequenceCallback = sequence;
    }
}
