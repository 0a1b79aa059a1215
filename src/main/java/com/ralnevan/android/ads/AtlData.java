package com.ralnevan.android.ads;

/**
 * Data that the game's activity hands to each lifecycle call of a reporter.
 *
 */
public class AtlData
{
}
