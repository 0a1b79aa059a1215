package com.pribelix.android.geo;

public final class GeofenceUtils {
    public static final String APPTAG="Geofence Detection";
    public static final CharSequence GEOFENCE_ID_DELIMITER = ",";
}
