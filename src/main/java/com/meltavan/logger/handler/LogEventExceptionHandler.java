/*
 * Writes the message of a log event that failed in another Disruptor handler to a rolling
 * random-access file, as a fallback record. The appender is built once in the constructor and
 * reused for every failed event. Failures at Disruptor start and shutdown are ignored.
 */
package com.meltavan.logger.handler;

import com.meltavan.common.FileAppender;
import com.meltavan.common.RollingRandomAccessFileAppender;
import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.ExceptionHandler;

import java.io.IOException;

/**
 * 异常处理器
 */
public class LogEventExceptionHandler implements ExceptionHandler<LogEvent> {
    private FileAppender fileAppender;
    private String path;
    private String filename;
    private String rollingPattern;

    public LogEventExceptionHandler(String path, String filename, String rollingPattern) {
        this.path = path;
        this.filename = filename;
        this.rollingPattern = rollingPattern;
        // The append flag is fixed to true here, so the fallback file is always extended rather
        // than overwritten.
        fileAppender = new RollingRandomAccessFileAppender(path, filename, rollingPattern, true);
    }

    @Override
    public void handleEventException(Throwable throwable, long sequence, LogEvent logEvent) {
        try {
            // An IOException from this write is swallowed, so a failed fallback write is not
            // passed back to the Disruptor.
            this.fileAppender.write(logEvent.getMsg());
        } catch (IOException e) {
        }
    }

    @Override
    public void handleOnStartException(Throwable throwable) {

    }

    @Override
    public void handleOnShutdownException(Throwable throwable) {

    }

    public FileAppender getFileAppender() {
        return fileAppender;
    }
}
