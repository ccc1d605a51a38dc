package com.teltevex.necon.sensor;

/**
 * The settings screen of a motorized curtain: the common one.
 */
public class SensorSettingSompyCurtainActivity extends SensorSettingAbstract {
}
