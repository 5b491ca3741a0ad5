/*
 * Checks the producer's behaviour when the ring buffer is full. A gating sequence that never moves
 * keeps all four slots taken, then fifty calls to next are parked one by one, and the test expects
 * one more call to skip the buffer and write its message straight to the feedback file. Releasing
 * the gate afterwards lets the parked calls publish, and the final cursor shows that they did and
 * that the overflow message did not.
 */
package com.meltavan.logger;

import com.meltavan.common.PatternProcessor;
import com.meltavan.logger.event.LogEvent;
import com.meltavan.logger.handler.LogEventExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 环形缓冲区满时的溢出测试
 */
public class LogEventProducerTest {

    @Test(timeout = 10000)
    public void fullRingBufferLetsFiftyCallsWaitThenWritesToFeedback() throws Exception {
        // Capacity 4 is a power of two, as the ring buffer requires; multi-producer because many
        // threads call next at once.
        RingBuffer<LogEvent> ringBuffer = RingBuffer.createMultiProducer(new LogEventFactory(), 4);
        // A consumer that never moves keeps the buffer full once four events are in.
        Sequence consumer = new Sequence();
        ringBuffer.addGatingSequences(consumer);
        // nanoTime gives each run a fresh directory, so a feedback file left by an earlier run
        // cannot affect the assertion.
        String dir = "target/producer-test/" + System.nanoTime();
        final LogEventProducer producer = new LogEventProducer(ringBuffer);
        // The producer borrows the exception handler's appender, so overflow lines land in
        // dir/feedback.log plus the daily suffix.
        producer.setFileAppender(new LogEventExceptionHandler(dir, "feedback.log", "yyyy-MM-dd").getFileAppender());
        // Fills sequences 0 to 3, leaving the cursor at 3 and no free slot.
        for (int i = 0; i < 4; i++) {
            producer.next("t", "fill" + i);
        }
        List<Thread> waiting = new ArrayList<Thread>();
        for (int i = 0; i < 50; i++) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    producer.next("t", "wait");
                }
            });
            thread.start();
            waiting.add(thread);
            // One call at a time, each parked waiting for a slot.
            while (thread.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(1);
            }
        }
        // With four slots taken and fifty callers waiting, this call is expected to return without
        // waiting; the test timeout catches it if it blocks.
        producer.next("t", "overflow");
        String file = dir + "/feedback.log." + new PatternProcessor("yyyy-MM-dd").getRollingName();
        assertEquals("overflow\n", new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));

        // Free the slots so the waiting calls publish and their threads end.
        consumer.set(Long.MAX_VALUE);
        for (Thread thread : waiting) {
            thread.join();
        }
        // The cursor starts at -1, so 4 fills plus 50 waiting publishes end at 53; had the
        // overflow message gone into the buffer, it would be 54.
        assertEquals(4 + 50 - 1, ringBuffer.getCursor());
    }

}
