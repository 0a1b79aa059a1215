package com.ralnevan.android.ads;

/**
 * Ads SDK Version.
 *
 * Defines the current version of Ads SDK.
 *
 */
public interface AdsVersion
{
   static final String VERSION = "2.5.4";
   static final String BUILD = "20140917-1628";
}
