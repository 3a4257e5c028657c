/*
 * Commons Exec output stream that logs each line of the external process output at info level and
 * ignores the level argument.
 */
package com.telteno.fspms.statistics.sender;

import com.telteno.common.lang.ClassUtils;

import org.apache.commons.exec.LogOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SenderOutputLogger extends LogOutputStream {

    private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

    @Override
    protected void processLine(String line, int level) {
        logger.info(line);
    }
}
