/*
 * Writes each log event's message to a file appender picked at construction by class name. The
 * Disruptor calls onEvent once per published event, in sequence order.
 */
package com.meltavan.logger.handler;

import com.meltavan.common.FileAppender;
import com.meltavan.common.RollingRandomAccessFileAppender;
import com.meltavan.common.SimpleFileAppender;
import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.EventHandler;

/**
 * 文件处理器
 */
public class LogEventFileHandler implements EventHandler<LogEvent> {
    private FileAppender fileAppender;
    private String path;
    private String filename;
    private String rollingPattern;
    private boolean isAppender;


    public LogEventFileHandler(String clazzName, String path, String filename, String rollingPattern, boolean isAppender) {
        this.path = path;
        this.filename = filename;
        this.rollingPattern = rollingPattern;
        this.isAppender = isAppender;
        // Only these two exact class names are matched; a null or any other name leaves
        // fileAppender null.
        if (null != clazzName && clazzName.equals("com.meltavan.common.SimpleFileAppender")) {
            // The simple appender is given only the path; filename, rollingPattern and isAppender
            // are not used in this case.
            this.fileAppender = new SimpleFileAppender(path);
        } else if (null != clazzName && clazzName.equals("com.meltavan.common.RollingRandomAccessFileAppender")) {
            this.fileAppender = new RollingRandomAccessFileAppender(path, filename, rollingPattern, isAppender);
        }
    }

    @Override
    public void onEvent(LogEvent logEvent, long sequence, boolean endOfBatch) throws Exception {
        // Exceptions from the write propagate to the Disruptor, which passes them to its
        // configured ExceptionHandler.
        this.fileAppender.write(logEvent.getMsg());
    }

    public FileAppender getFileAppender() {
        return fileAppender;
    }
}
