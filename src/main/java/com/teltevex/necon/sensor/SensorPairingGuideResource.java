/*
 * Holds parallel resource-ID tables for the sensor pairing screens, where position i in each
 * nine-entry array describes the same sensor type. A screen picks a type by index and reads its
 * title, off and on thumbnails, guide images and guide title from the matching arrays. Adding a
 * type therefore means appending to every nine-entry array at the same position.
 */
package com.teltevex.necon.sensor;

import com.teltevex.necon.R;

public interface SensorPairingGuideResource {
	public static final Integer[] mSensorName= {R.string.sensor_title_1
		,R.string.sensor_title_2
		,R.string.sensor_title_3
		,R.string.sensor_title_4
		,R.string.sensor_title_5
		,R.string.sensor_title_6
		,R.string.sensor_title_7
		,R.string.sensor_title_8
		,R.string.sensor_title_9
		};
	/**
	 * Thumbnail shown while a type is not selected; mThumbIdsOn holds the selected form at the
	 * same index.
	 */
	public static final Integer[] mThumbIdsOff = { R.drawable.sensorselect_off_1
		, R.drawable.sensorselect_off_2
		, R.drawable.sensorselect_off_3
		, R.drawable.sensorselect_off_4
		, R.drawable.sensorselect_off_5
		, R.drawable.sensorselect_off_6
		, R.drawable.sensorselect_off_7
		, R.drawable.sensorselect_off_8
		, R.drawable.sensorselect_off_9};
	public static final Integer[] mThumbIdsOn = { R.drawable.sensorselect_on_1
		, R.drawable.sensorselect_on_2
		, R.drawable.sensorselect_on_3
		, R.drawable.sensorselect_on_4
		, R.drawable.sensorselect_on_5
		, R.drawable.sensorselect_on_6
		, R.drawable.sensorselect_on_7
		, R.drawable.sensorselect_on_8
		, R.drawable.sensorselect_on_9
	};
	// pairing guide images per sensor type, in the same order as mSensorName
	public static final Integer[][] GuideGroup = {
            { R.drawable.pairing_1_1 , R.drawable.pairing_1_2}
            , { R.drawable.pairing_2_1 , R.drawable.pairing_2_2}
            , { R.drawable.pairing_3_1 , R.drawable.pairing_3_2}
            , {R.drawable.pairing_4_1 , R.drawable.pairing_4_2 }
            , { R.drawable.pairing_5_1 , R.drawable.pairing_5_2}
            , {R.drawable.pairing_6_1 , R.drawable.pairing_6_2 }
            , { R.drawable.pairing_7_1 , R.drawable.pairing_7_2}
            , { R.drawable.pairing_6_1 , R.drawable.pairing_6_2}
            , { R.drawable.pairing_6_1 , R.drawable.pairing_6_2}
    };
	/**
	 * Heading of each type's guide page, at the same index as GuideGroup.
	 */
	public static final Integer[] GuideTitle = {R.string.sensor_guide_title_1
		,R.string.sensor_guide_title_2
		,R.string.sensor_guide_title_3
		,R.string.sensor_guide_title_4
		,R.string.sensor_guide_title_5
		,R.string.sensor_guide_title_6
		,R.string.sensor_guide_title_7
		,R.string.sensor_guide_title_8
		,R.string.sensor_guide_title_9
		};
	/**
	 * Has three entries, separate from the nine-type index used by the other arrays.
	 */
	public static final Integer[] PlugTitle = {R.string.sensor_plug_title_1
		,R.string.sensor_plug_title_2
		,R.string.sensor_plug_title_3
		};
}
