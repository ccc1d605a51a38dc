package com.teltevex.necon.sensor;

/**
 * The settings screen of a door sensor: the common one.
 */
public class SensorSettingDoor extends SensorSettingAbstract {
}
