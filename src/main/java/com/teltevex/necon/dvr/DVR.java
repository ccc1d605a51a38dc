package com.teltevex.necon.dvr;

/**
 * DVR makers whose recorders the station reaches by itself, so they need no address or login.
 */
public class DVR {
	public static final String TYPE_JWC = "1";
	public static final String TYPE_COMMAX = "2";
}
