package com.teltevex.necon.sensor;

/**
 * The settings screen of a door lock: the common one.
 */
public class SensorSettingCherishDoorLock extends SensorSettingAbstract {
}
