/*
 * Holds one lazily created Kafka producer shared by every caller, configured once from
 * ResourcesManager properties in the static initializer. sendMsg obtains the producer through
 * getInstance, sends a record and blocks until it is acknowledged or the timeout elapses. A
 * shutdown hook registered during class initialization closes the producer when the JVM exits.
 */
package com.meltavan.common;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Kafka manager
 */
public class KafkaManager {

    /**
     * Read from the same request.timeout.ms property given to the producer, so the blocking wait
     * in sendMsg matches the client's request timeout; a non-numeric value makes class
     * initialization fail.
     */
    private static final long TIME_OUT_MILL = Long.valueOf(ResourcesManager.getProp("request.timeout.ms"));
    private static final Properties props = new Properties();
    private static volatile Producer<String, String> producer;
    private static final Object LOCK = new Object();

    static {
        props.put("bootstrap.servers", ResourcesManager.getProp("bootstrap.servers"));
        props.put("acks", ResourcesManager.getProp("acks"));
        props.put("retries", ResourcesManager.getProp("retries"));
        props.put("batch.size", ResourcesManager.getProp("batch.size"));
        props.put("linger.ms", ResourcesManager.getProp("linger.ms"));
        props.put("request.timeout.ms", ResourcesManager.getProp("request.timeout.ms"));
        props.put("metadata.fetch.timeout.ms", ResourcesManager.getProp("metadata.fetch.timeout.ms"));
        props.put("buffer.memory", ResourcesManager.getProp("buffer.memory"));
        props.put("key.serializer", ResourcesManager.getProp("key.serializer"));
        props.put("value.serializer", ResourcesManager.getProp("value.serializer"));
        // Registered before any producer exists; close does nothing if getInstance was never
        // called.
        addShutdownHook();
    }

    /**
     * 添加系统关闭钩子
     */
    public static void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                close();
            }
        }));
    }

    /**
     *
     * 返回实例
     *
     * @return Producer<String, String>
     */
    public static Producer<String, String> getInstance() {
        // Double-checked creation; producer is volatile, so no thread sees it partly constructed.
        if (null == producer) {
            synchronized (LOCK) {
                if (null == producer) {
                    producer = new KafkaProducer<String, String>(props);
                }
            }
        }
        return producer;
    }

    /**
     *
     * @param topic 推送主题
     * @param msg   内容
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     */
    public static void sendMsg(String topic, String msg)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The record has no key; get throws TimeoutException after TIME_OUT_MILL milliseconds, or
        // ExecutionException if the send failed.
        getInstance().send(new ProducerRecord<String, String>(topic, msg)).get(TIME_OUT_MILL, TimeUnit.MILLISECONDS);
    }

    public static void close() {
        if (null != producer) {
            producer.close();
        }
    }

}
