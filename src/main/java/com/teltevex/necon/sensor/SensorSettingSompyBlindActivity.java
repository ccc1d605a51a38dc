package com.teltevex.necon.sensor;

/**
 * The settings screen of a motorized blind: the common one.
 */
public class SensorSettingSompyBlindActivity extends SensorSettingAbstract {
}
