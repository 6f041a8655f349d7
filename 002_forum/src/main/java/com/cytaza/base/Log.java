/*
 * Sends a throwable to the commons-logging error level, with its message as the log text.
 */
package com.cytaza.base;

import org.apache.commons.logging.LogFactory;

/**
 * 论坛的错误日志
 */
public class Log {

    private static final org.apache.commons.logging.Log log = LogFactory.getLog(Log.class);

    public static void error(Throwable t) {
        log.error(t.getMessage(), t);
    }
}
