package com.teltevex.necon.sensor;

/**
 * The settings screen of a temperature sensor: the common one.
 */
public class SensorSettingTempActivity extends SensorSettingAbstract {
}
