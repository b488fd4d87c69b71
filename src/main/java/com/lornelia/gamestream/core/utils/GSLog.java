/*
 * Forwards messages to one java.util.logging Logger, but only while AppInfo.isDevelopMode() is
 * true; otherwise every method, including setFileHandler, does nothing.
 */
package com.lornelia.gamestream.core.utils;

import com.lornelia.base.components.AppInfo;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class GSLog {

    private static final Logger LOGGER = Logger.getLogger(GSLog.class.getName());

    public static void info(String message) {
        if (AppInfo.isDevelopMode()) {
            LOGGER.info(message);
        }
    }

    /**
     * Each call adds another FileHandler without removing earlier ones, so two calls write every
     * record to both files. The IOException comes from opening the file.
     */
    public static void setFileHandler(String filePath) throws IOException {
        if (AppInfo.isDevelopMode()) {
            FileHandler fileHandler = new FileHandler(filePath);
            LOGGER.addHandler(fileHandler);
        }
    }

    public static void severe(String message) {
        if (AppInfo.isDevelopMode()) {
            LOGGER.severe(message);
        }
    }

    public static void warning(String message) {
        if (AppInfo.isDevelopMode()) {
            LOGGER.warning(message);
        }
    }

}
