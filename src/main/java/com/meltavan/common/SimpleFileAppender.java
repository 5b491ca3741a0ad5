/*
 * Appends UTF-8 lines to one fixed file through a FileChannel, with no rolling. The constructor
 * opens the file at its end and registers a shutdown hook that calls close. write recreates the
 * file when needed, then write2File copies the line into a reusable ByteBuffer and drains it into
 * the channel.
 */
package com.meltavan.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 普通模式文件输出器
 * <p>
 * 该组件最终实现了对指定文件的追加写入，如果指定的文件不存在，则新建一个文件。
 * 该组件不支持文件名的滚动。
 * <p>
 */
public class SimpleFileAppender extends BaseFileAppender {

    private String path;
    private RandomAccessFile aFile;
    private FileChannel channel;
    /**
     * Reused across writes and replaced, never shrunk, when a message exceeds its capacity; a
     * 3000-byte line swaps the 1024-byte buffer for a 3000-byte one.
     */
    private ByteBuffer buf = ByteBuffer.allocate(1024);

    /**
     * 构造函数
     *
     * @param path 输出文件的保存路径
     */
    public SimpleFileAppender(String path) {
        this.path = path;
        if (isNeedToCreateNewFile(path)) {
            createNewFile(path);
        }
        try {
            aFile = new RandomAccessFile(path, "rw");
            aFile.seek(aFile.length());
            channel = aFile.getChannel();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    close();
                }
            }));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向文件中写入数据
     *
     * @param msg msg
     */
    public void write(final String msg) throws IOException {
        // Recreates the file if it went missing and reopens it, as the open channel still points at
        // the old handle.
        if (isNeedToCreateNewFile(path)) {
            close();
            createNewFile(path);
            aFile = new RandomAccessFile(path, "rw");
            channel = aFile.getChannel();
        }
        if (null == channel) {
            throw new IOException("log file is not open: " + path);
        }
        write2File(msg + "\n");
    }

    protected void write2File(String content) throws IOException {
        byte[] bytes = content.getBytes("utf-8");
        // grow the buffer for messages larger than its capacity
        if (bytes.length > buf.capacity()) {
            buf = ByteBuffer.allocate(bytes.length);
        }
        // clear, put and flip leave position 0 and limit at the message length, so only this
        // message is written.
        buf.clear();
        buf.put(bytes);
        buf.flip();
        // One channel write may write fewer bytes than remain, hence the loop.
        while (buf.hasRemaining()) {
            channel.write(buf);
        }
    }

    /**
     * 关闭文件输出器
     */
    public void close() {
        try {
            if (null != channel) {
                // force pushes buffered content and metadata to storage before the channel is
                // closed.
                channel.force(true);
                channel.close();
            }
            if (null != aFile) {
                aFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
