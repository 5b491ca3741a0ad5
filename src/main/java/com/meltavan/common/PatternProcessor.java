/*
 * Formats the current time with a SimpleDateFormat pattern to build a rolling file-name suffix, so
 * a new suffix means a new file; with pattern yyyy-MM-dd the suffix changes once a day.
 */
package com.meltavan.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 按日期格式生成滚动文件名后缀
 */
public class PatternProcessor {

    private final String pattern;
    private final SimpleDateFormat dateFormat;

    /**
     * 构造函数
     *
     * @param pattern pattern
     */
    public PatternProcessor(String pattern) {
        this.pattern = pattern;
        this.dateFormat = new SimpleDateFormat(pattern);
    }

    /**
     * 返回文件名
     *
     * @return filename
     */
    public String getRollingName() {
        return dateFormat.format(Calendar.getInstance().getTime());
    }

}
