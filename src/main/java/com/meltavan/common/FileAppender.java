/*
 * Contract for file writers: decide whether a file must be created, create it, write messages and
 * close.
 */
package com.meltavan.common;

import java.io.IOException;

/**
 * FileAppender
 */
public interface FileAppender {

    boolean isNeedToCreateNewFile(final String fileName);

    boolean createNewFile(final String fileName);

    void write(String msg) throws IOException;

    void close();

}
