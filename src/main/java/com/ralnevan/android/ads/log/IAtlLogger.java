package com.ralnevan.android.ads.log;

/**
 * Logger of the ads reporters.
 *
 */
public interface IAtlLogger {

    /**
     * Kind of a message; it gives the level the message is logged at.
     */
    enum MessageType {
        ConfigProblem, ConfigData, Event, GeneralDebug, GeneralInfo, GeneralError
    }

    void log(MessageType type, String tag, String message);

    void log(MessageType type, String tag, String message, Throwable throwable);
}
