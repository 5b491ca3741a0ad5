/*
 * Static entry point that builds one Disruptor at class load from ResourcesManager flags and fans
 * each message out to the enabled handlers. Each flag equal to 1 adds a Kafka, file or console
 * handler, all registered as one parallel group, so every event reaches each handler. info hands
 * messages to a LogEventProducer, and a shutdown hook stops the Disruptor on exit.
 */
package com.meltavan.logger;

import com.meltavan.common.ResourcesManager;
import com.meltavan.logger.event.LogEvent;
import com.meltavan.logger.handler.LogEventConsoleHandler;
import com.meltavan.logger.handler.LogEventExceptionHandler;
import com.meltavan.logger.handler.LogEventFileHandler;
import com.meltavan.logger.handler.LogEventKafkaHandler;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.lmax.disruptor.util.DaemonThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 日志记录器
 * 线程安全
 * <p>
 * <p>
 * 日志记录事件 多生产，多消费并行(广播) + 排队 + 无锁
 * 包含Kafka消息推送及文件记录操作
 * <p>
 */
public class Logger {

    private static final LogEventFactory FACTORY = new LogEventFactory();
    /**
     * 262144 slots; the Disruptor rejects sizes that are not a power of two.
     */
    private static final int BUFFER_SIZE = 256 * 1024;//must be power of 2
    /**
     * Daemon threads do not keep the JVM alive, MULTI allows info from many threads, and
     * SleepingWaitStrategy keeps idle consumers cheap on CPU.
     */
    private static final Disruptor<LogEvent> DISRUPTOR = new Disruptor(FACTORY, BUFFER_SIZE, DaemonThreadFactory.INSTANCE,
            ProducerType.MULTI, new SleepingWaitStrategy());
    private static final LogEventProducer PRODUCER;
    private static final List<EventHandler> EVENT_HANDLER_LIST = new ArrayList<EventHandler>();

    static {
        LogEventExceptionHandler logEventExceptionHandler = null;
        // Add Exception Handler
        if (ResourcesManager.getProp("log.feedback").equals("1")) {
            String path = ResourcesManager.getProp("log.feedback.path");
            String filename = ResourcesManager.getProp("log.feedback.filename");
            String rollingPattern = ResourcesManager.getProp("log.feedback.rollingPattern");
            logEventExceptionHandler = new LogEventExceptionHandler(path, filename, rollingPattern);
            DISRUPTOR.setDefaultExceptionHandler(logEventExceptionHandler);
        } else {
            DISRUPTOR.setDefaultExceptionHandler(new IgnoreExceptionHandler());
        }
        // Add EventHandler
        if (ResourcesManager.getProp("log.kafka").equals("1")) {
            EVENT_HANDLER_LIST.add(new LogEventKafkaHandler());
        }
        if (ResourcesManager.getProp("log.file").equals("1")) {
            String appenderClazz = ResourcesManager.getProp("log.file.Appender");
            String path = ResourcesManager.getProp("log.file.path");
            String filename = ResourcesManager.getProp("log.file.filename");
            boolean isAppender = ResourcesManager.getProp("log.file.isAppender").equals("1");
            String rollingPattern = ResourcesManager.getProp("log.file.rollingPattern");
            EVENT_HANDLER_LIST.add(new LogEventFileHandler(appenderClazz, path, filename, rollingPattern, isAppender));
        }
        if (ResourcesManager.getProp("log.console").equals("1")) {
            EVENT_HANDLER_LIST.add(new LogEventConsoleHandler());
        }
        EventHandler[] eventHandlers = new EventHandler[EVENT_HANDLER_LIST.size()];
        DISRUPTOR.handleEventsWith(EVENT_HANDLER_LIST.toArray(eventHandlers));
        // Handlers must be registered before start, which launches one consumer thread per
        // handler.
        DISRUPTOR.start();
        PRODUCER = new LogEventProducer(DISRUPTOR.getRingBuffer());
        // The file that records handler exceptions also receives messages the producer diverts
        // when the ring buffer is full.
        if (null != logEventExceptionHandler) {
            PRODUCER.setFileAppender(logEventExceptionHandler.getFileAppender());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                // shutdown waits until published events have been handled, so queued messages are
                // drained before exit.
                DISRUPTOR.shutdown();
            }
        }));
    }

    /**
     * 记录日志
     *
     * @param topic 发布主题
     * @param msg   待发送消息
     */
    public static void info(String topic, String msg) {
        PRODUCER.next(topic, msg);
    }


    public static void main(String[] args) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            info("test1234", "dafdf" + i);
        }
        // Handler threads are daemons, so the sleep keeps the JVM alive while the ten events are
        // processed.
        TimeUnit.SECONDS.sleep(20);
    }
}
