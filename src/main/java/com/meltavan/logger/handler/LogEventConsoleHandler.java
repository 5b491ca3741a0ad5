/*
 * Prints the message of each log event to standard output as one line; topic, sequence and batch
 * flag go unused.
 */
package com.meltavan.logger.handler;

import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.EventHandler;

/**
 * 控制台处理器
 */
public class LogEventConsoleHandler implements EventHandler<LogEvent> {

    @Override
    public void onEvent(LogEvent logEvent, long sequence, boolean endOfBatch) throws Exception {
        System.out.println(logEvent.getMsg());
    }

}
