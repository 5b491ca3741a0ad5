/*
 * Writes UTF-8 lines to a file named path, separator, filename, a dot and the current
 * PatternProcessor suffix, moving to a new file when the suffix changes. The constructor opens the
 * first file and registers a shutdown hook that closes it. Every write first calls checkFile,
 * which rebuilds the name from the current time and, when the inherited isNeedToCreateNewFile
 * check asks for it, closes the old file and opens the new one.
 */
package com.meltavan.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 滚动文件输出器
 * <p>
 * 该组件最终实现了对指定文件的追加写入，如果指定的文件不存在，则新建一个文件。
 * 该组件支持文件名的滚动。
 * <p>
 */
public class RollingRandomAccessFileAppender extends BaseFileAppender {

    public static final int DEFAULT_BUFFER_SIZE = 256 * 1024;
    private String path;
    private String filename;
    private String rollingPattern;
    private RandomAccessFile randomAccessFile;
    private PatternProcessor patternProcessor;
    private boolean isAppender;

    /**
     * 构造函数
     *
     * @param path           输出文件的保存路径
     * @param filename       输出文件的文件名
     * @param rollingPattern 名称滚动方式
     * @param isAppender     是否追加模式
     */
    public RollingRandomAccessFileAppender(String path, String filename, String rollingPattern, boolean isAppender) {
        this.path = path;
        this.filename = filename;
        this.rollingPattern = rollingPattern;
        this.isAppender = isAppender;
        this.patternProcessor = new PatternProcessor(rollingPattern);
        // With path logs, filename app and pattern yyyyMMdd, the name is logs, the separator, app,
        // a dot and the eight-digit current day.
        String absFileName = path + File.separator + filename + "." + patternProcessor.getRollingName();
        if (isNeedToCreateNewFile(absFileName)) {
            createNewFile(absFileName);
        }
        try {
            // If opening fails the error is only printed and the field stays null, so write then
            // reports it.
            this.randomAccessFile = new RandomAccessFile(absFileName, "rw");
            // Append mode seeks to the end; otherwise the earlier content is cut off and writing
            // starts anew.
            if (isAppender) {
                this.randomAccessFile.seek(randomAccessFile.length());
            } else {
                this.randomAccessFile.setLength(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                close();
            }
        }));
    }

    private void checkFile() {
        // The name is recomputed on every write, so a change in the formatted time is what
        // triggers rolling.
        String absFileName = path + File.separator + filename + "." + patternProcessor.getRollingName();
        try {
            if (isNeedToCreateNewFile(absFileName)) {
                // The current file is closed before switching so its handle is released.
                close();
                createNewFile(absFileName);
                this.randomAccessFile = new RandomAccessFile(absFileName, "rw");
                // Only append mode seeks to the end; unlike the constructor, this path never
                // truncates.
                if (isAppender) {
                    this.randomAccessFile.seek(randomAccessFile.length());
                }
            }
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
        checkFile();
        if (null == randomAccessFile) {
            throw new IOException("log file is not open: " + path + File.separator + filename);
        }
        // Each message becomes one line, encoded as UTF-8 and written at the current file
        // position.
        this.randomAccessFile.write((msg + "\n").getBytes("utf-8"));
    }

    /**
     * 关闭文件输出器
     */
    public void close() {
        if (null != randomAccessFile)
            try {
                this.randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

}
