package com.meltavan.common;

import java.io.File;
import java.io.IOException;

/**
 * 文件输出器基类
 * <p>
 * 提供文件是否需要新建的判断及新建文件（含缺失的目录）的操作。
 * <p>
 */
public abstract class BaseFileAppender implements FileAppender {

    /**
     * 文件不存在时需要新建
     *
     * @param fileName 文件名
     * @return 是否需要新建
     */
    public boolean isNeedToCreateNewFile(final String fileName) {
        // A path that exists as a directory also counts as existing, so no new file is asked for.
        return !new File(fileName).exists();
    }

    /**
     * 新建文件，缺失的上级目录一并新建
     *
     * @param fileName 文件名
     * @return 是否新建了文件
     */
    public boolean createNewFile(final String fileName) {
        File file = new File(fileName);
        // The absolute form, so a bare name such as "a.log" still has a parent folder.
        File parent = file.getAbsoluteFile().getParentFile();
        // The folder must exist before the file can be created in it.
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // False when the file already exists; an IOException also gives false.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
