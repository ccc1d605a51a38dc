package com.teltevex.necon.sensor;

/**
 * The settings screen of a sensor of a remote type, with the title image that the list gives: the common one.
 */
public class SensorSettingDefault extends SensorSettingAbstract {
}
