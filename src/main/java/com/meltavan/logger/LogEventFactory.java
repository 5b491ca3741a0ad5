/*
 * Lets the Disruptor pre-fill every ring buffer slot with an empty LogEvent that later publishes
 * overwrite.
 */
package com.meltavan.logger;

import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.EventFactory;

/**
 * 日志记录事件工厂
 * <p>
 */
public class LogEventFactory implements EventFactory<LogEvent> {

    /**
     * 实例化日志记录事件
     *
     * @return LogEvent instace
     */
    @Override
    public LogEvent newInstance() {
        return new LogEvent();
    }

}
