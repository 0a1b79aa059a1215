/*
 * Singleton IAtlLogger that writes each message to android.util.Log at a level chosen by its
 * MessageType. GeneralError goes to error, ConfigProblem to warning and GeneralDebug to debug,
 * while ConfigData, Event and GeneralInfo fall to info. The three-argument log passes a null
 * throwable to the four-argument one.
 */
package com.ralnevan.android.ads.log;

import android.util.Log;

/**
 * Logger of the ads reporters that writes to android.util.Log.
 *
 */
public final class AtlLogImpl implements IAtlLogger {

    private static final AtlLogImpl INSTANCE = new AtlLogImpl();

    public static AtlLogImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance's INSTANCE is the only object.
     */
    private AtlLogImpl() {
    }

    @Override
    public void log(final MessageType type, final String tag, final String message) {
        log(type, tag, message, null);
    }

    @Override
    public void log(final MessageType type, final String tag, final String message, final Throwable throwable) {
        switch (type) {
            case GeneralError:
                Log.e(tag, message, throwable);
                break;
            case ConfigProblem:
                Log.w(tag, message, throwable);
                break;
            case GeneralDebug:
                Log.d(tag, message, throwable);
                break;
            default:
                Log.i(tag, message, throwable);
                break;
        }
    }
}
