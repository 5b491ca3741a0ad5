/*
 * End-to-end check of Logger.info against config.properties. Ten messages tagged for this run go
 * to topic test1234, are read back from Kafka by a new consumer group, and are then looked for in
 * the current rolling log file. It needs a reachable broker at bootstrap.servers and the
 * log.file.path, log.file.filename and log.file.rollingPattern keys.
 */
package com.meltavan.logger;

import com.meltavan.common.PatternProcessor;
import com.meltavan.common.ResourcesManager;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 日志记录器测试：按发布的配置，消息写入滚动日志文件并可从 Kafka 读回
 */
public class LoggerTest {

    @Test
    public void infoReachesLogFileAndKafka() throws Exception {
        // The nanoTime prefix marks this run's messages, so records left on the topic by earlier
        // runs are filtered out below.
        String run = "start-" + System.nanoTime() + "-";
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            sent.add(run + i);
            Logger.info("test1234", run + i);
        }

        Properties props = new Properties();
        props.put("bootstrap.servers", ResourcesManager.getProp("bootstrap.servers"));
        // A group id never used before, together with earliest offset reset, makes the consumer
        // read from the start of the topic, so messages sent before subscribing are still seen.
        props.put("group.id", run);
        props.put("auto.offset.reset", "earliest");
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", StringDeserializer.class.getName());
        List<String> consumed = new ArrayList<String>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
            consumer.subscribe(Collections.singletonList("test1234"));
            // Polls for at most 60 seconds; if fewer than ten matching records arrive, the loop
            // ends and the list comparison fails instead of hanging.
            long deadline = System.currentTimeMillis() + 60000;
            while (consumed.size() < sent.size() && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    if (record.value().startsWith(run)) {
                        consumed.add(record.value());
                    }
                }
            }
        }
        // The Kafka handler sends synchronously, so the records keep the order of the calls.
        assertEquals(sent, consumed);

        // Rebuilds the expected name: the configured path, then filename, a dot and the suffix
        // PatternProcessor gives for the configured pattern at this moment; for example, app.log
        // with yyyy-MM-dd gives app.log. followed by the current date.
        File logFile = new File(ResourcesManager.getProp("log.file.path"), ResourcesManager.getProp("log.file.filename")
                + "." + new PatternProcessor(ResourcesManager.getProp("log.file.rollingPattern")).getRollingName());
        List<String> lines = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        // containsAll ignores order and any other lines, since the file may also hold messages
        // from earlier runs.
        assertTrue(lines.containsAll(sent));
    }

}
