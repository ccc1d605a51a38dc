package com.teltevex.necon.sensor;

/**
 * The settings screen of a motion sensor: the common one.
 */
public class SensorSettingMotion extends SensorSettingAbstract {
}
