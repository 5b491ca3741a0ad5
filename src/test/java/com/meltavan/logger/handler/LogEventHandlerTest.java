/*
 * Tests the file, console and feedback handlers, either by calling onEvent directly with a
 * throwaway event or by running them through a small Disruptor, and checks the bytes they leave
 * behind. The appender is picked by passing its fully qualified class name as the first argument
 * of LogEventFileHandler. Each test method gets its own nanoTime directory under target, and TODAY
 * holds the daily suffix used to name rolling and feedback files.
 */
package com.meltavan.logger.handler;

import com.meltavan.common.PatternProcessor;
import com.meltavan.logger.LogEventFactory;
import com.meltavan.logger.LogEventProducer;
import com.meltavan.logger.event.LogEvent;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.lmax.disruptor.util.DaemonThreadFactory;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/**
 * 文件、控制台处理器及异常反馈测试
 */
public class LogEventHandlerTest {

    /**
     * Class names passed to LogEventFileHandler to choose the appender.
     */
    private static final String SIMPLE = "com.meltavan.common.SimpleFileAppender";
    private static final String ROLLING = "com.meltavan.common.RollingRandomAccessFileAppender";
    private static final String TODAY = new PatternProcessor("yyyy-MM-dd").getRollingName();

    /**
     * An instance field, so each test method, run on a new instance, writes to its own directory.
     */
    private final String dir = "target/handler-test/" + System.nanoTime();

    @Test
    public void simpleFileCreatesFolderAndAppendsUtf8Lines() throws Exception {
        String file = dir + "/sub/plain.log";
        // For the simple appender the second argument is the full file path, and name and pattern
        // are null; true asks for appending. é takes two bytes in UTF-8, so an appender using
        // another encoding would fail here.
        onEvent(new LogEventFileHandler(SIMPLE, file, null, null, true), "caf\u00e9");
        // A second appender on the same file keeps what is there.
        LogEventFileHandler second = new LogEventFileHandler(SIMPLE, file, null, null, true);
        onEvent(second, "again");
        assertEquals("caf\u00e9\nagain\n", read(file));
        // A file removed while the appender runs is made again and receives the next line.
        Files.delete(Paths.get(file));
        onEvent(second, "after");
        assertEquals("after\n", read(file));
    }

    @Test
    public void rollingFileAppendsOrWritesFromStartAndRollsWithTheSuffix() throws Exception {
        // The directory is made first so the existing files can be written into it before any
        // handler runs.
        new File(dir).mkdirs();
        Files.write(Paths.get(dir, "a.log." + TODAY), "old\n".getBytes(StandardCharsets.UTF_8));
        Files.write(Paths.get(dir, "w.log." + TODAY), "0123456789\n".getBytes(StandardCharsets.UTF_8));
        onEvent(new LogEventFileHandler(ROLLING, dir, "a.log", "yyyy-MM-dd", true), "new");
        // With append false the old text must be gone entirely: the expected content is "ab\n",
        // not "ab\n3456789\n" as overwriting from the start would give.
        onEvent(new LogEventFileHandler(ROLLING, dir, "w.log", "yyyy-MM-dd", false), "ab");
        assertEquals("old\nnew\n", read(dir + "/a.log." + TODAY));
        assertEquals("ab\n", read(dir + "/w.log." + TODAY));

        // A per-second pattern lets the test see a rollover in about a second.
        PatternProcessor seconds = new PatternProcessor("yyyyMMddHHmmss");
        // Start just after a second begins, so the first message stays in that second's file.
        String previous = seconds.getRollingName();
        // Spins until the suffix changes, which leaves close to a full second before the next
        // change.
        while (previous.equals(seconds.getRollingName())) {
            Thread.sleep(5);
        }
        String first = seconds.getRollingName();
        LogEventFileHandler handler = new LogEventFileHandler(ROLLING, dir, "s.log", "yyyyMMddHHmmss", true);
        onEvent(handler, "first");
        // Sleeping over a second puts the next message in a later second, so the handler must
        // switch to a new file.
        Thread.sleep(1100);
        String second = seconds.getRollingName();
        onEvent(handler, "second");
        // Each second's file holds only its own line, which shows the handler switched files
        // rather than appending both lines to the first.
        assertEquals("first\n", read(dir + "/s.log." + first));
        assertEquals("second\n", read(dir + "/s.log." + second));
    }

    @Test
    public void consolePrintsEachMessage() throws Exception {
        // System.out is swapped for an autoflushing UTF-8 buffer and restored in finally, so a
        // failure cannot leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            onEvent(new LogEventConsoleHandler(), "to console");
        } finally {
            System.setOut(out);
        }
        // println ends with the platform separator, so the expected text uses lineSeparator rather
        // than \n.
        assertEquals("to console" + System.lineSeparator(), buf.toString("UTF-8"));
    }

    @Test(timeout = 10000)
    public void failingHandlerMessageGoesToFeedbackFile() throws Exception {
        // Ring size 8 is a power of two; daemon threads keep a stuck consumer from holding the JVM
        // open.
        Disruptor<LogEvent> disruptor = new Disruptor<LogEvent>(new LogEventFactory(), 8, DaemonThreadFactory.INSTANCE,
                ProducerType.MULTI, new SleepingWaitStrategy());
        // The default exception handler receives whatever the file handler throws, and the
        // assertion expects it to write the message to dir/feedback.log plus TODAY.
        disruptor.setDefaultExceptionHandler(new LogEventExceptionHandler(dir, "feedback.log", "yyyy-MM-dd"));
        // An unknown appender class leaves the file handler without an appender, so it throws.
        LogEventFileHandler failing = new LogEventFileHandler("com.meltavan.common.NoSuchAppender", dir, "x.log",
                "yyyy-MM-dd", true);
        disruptor.handleEventsWith(failing);
        disruptor.start();
        // Publishes one event, which the failing handler picks up on the Disruptor's thread.
        new LogEventProducer(disruptor.getRingBuffer()).next("t", "rescued");
        // The handler's sequence moves past the event only after the exception handler has run.
        while (disruptor.getSequenceValueFor(failing) < 0) {
            Thread.sleep(1);
        }
        // Shutdown waits until every published event is processed, then the feedback file is read.
        disruptor.shutdown();
        assertEquals("rescued\n", read(dir + "/feedback.log." + TODAY));
    }

    /**
     * Calls the handler directly with a fresh event under topic t, at sequence 0 and marked as the
     * end of a batch, without any Disruptor.
     */
    private static void onEvent(EventHandler<LogEvent> handler, String msg) throws Exception {
        LogEvent logEvent = new LogEvent();
        logEvent.set("t", msg);
        handler.onEvent(logEvent, 0, true);
    }

    /**
     * Decodes the whole file as UTF-8, matching the encoding the assertions expect the appenders
     * to write.
     */
    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

}
