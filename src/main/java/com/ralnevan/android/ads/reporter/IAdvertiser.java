package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An advertising service that is configured from the application resources.
 *
 */
public interface IAdvertiser {

    /**
     * @return true when the resources hold what the service needs.
     */
    boolean configure(Context context, boolean loggingEnabled, boolean debug);

    /**
     * Whether this service logs.
     */
    boolean isLoggingEnabled();

    /**
     * Text about the service; verbose asks for more of it.
     */
    String getInfoString(boolean verbose);
}
