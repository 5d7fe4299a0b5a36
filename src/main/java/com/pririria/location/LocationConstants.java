package com.pririria.location;

/**
 * Several MTE_ values are equal (MTE_SHORTRANGE and MTE_LAC are 0x10, MTE_ANGLEOFARRIVAL and
 * MTE_GOOGLE are 0x20), so code telling types apart by value cannot separate these pairs.
 */
public class LocationConstants {
	/** Success. */
	public static final int SUCCESS = 0;

	/** MIME type is text/plain. */
	public static final String MIMETYPE_PLAIN = "text/plain";

	/** MIME type: LIF application. */
	public static final String MIMETYPE_LIF = "application/X-jsr179-location-lif";

	/** MIME type: NMEA. */
	public static final String MIMETYPE_NMEA = "application/X-jsr179-location-nmea";

	/** Timeout. */
	public static final int TIMEOUT = 1;

	/** Failure. */
	public static final int FAILURE = -1;

	/**
	 * Programming exception. Generally, it's program's mistake. This bit
	 * indicates a programming exception occured.
	 */
	public static final int EXCEPTION = -2;

	/**
	 * Unassisted position method. This bit indicates that a position method
	 * under mode MTA_UNASSISTED was used for the Location.
	 */
	public static final int MTA_UNASSISTED = 0x00080000;

	/**
	 * Assisted position method. This bit indicates that a position method under
	 * mode MTA_ASSISTED was used for the Location.
	 */
	public static final int MTA_ASSISTED = 0x00040000;

	/**
	 * Terminal based position method. This bit indicates that a position method
	 * under mode MTY_TERMINALBASED was used for the Location.
	 */
	public static final int MTY_TERMINALBASED = 0x00010000;

	/**
	 * Network based position method. This bit indicates that a position method
	 * under mode MTY_NETWORKBASED was used for the Location.
	 */
	public static final int MTY_NETWORKBASED = 0x00020000;

	/**
	 * Angle of arrival position method. This bit indicates that the Angle Of
	 * Arrival position method was used for the Location.
	 */
	public static final int MTE_ANGLEOFARRIVAL = 0x00000020;

	/**
	 * Time difference position method. This bit indicates that the Time
	 * Difference position method was used for the Location.
	 */
	public static final int MTE_TIMEDIFFERENCE = 0x00000002;

	/**
	 * Time of arrival position method. This bit indicates that the Time of
	 * Arrival position method was used for the Location.
	 */
	public static final int MTE_TIMEOFARRIVAL = 0x00000004;

	/** Short range position method. */
	public static final int MTE_SHORTRANGE = 0x00000010;

	/**
	 * Satellite positioning system position method. This bit indicates that a
	 * position method using satellite positioning was used for the Location.
	 */
	public static final int MTE_SATELLITE = 0x00000001;

	/**
	 * Cell-ID based position method. This bit indicates that a Cell-ID location
	 * method was used for the reported position.
	 */
	public static final int MTE_CELLID = 0x00000008;

	
	/**
	 * LAC-based position method. This bit indicates that a LAC-based location
	 * method was used for the reported position.
	 */
	public static final int MTE_LAC = 0x00000010;
	/**
	 * Google positioning method. This bit indicates that a Google-based location
	 * method was used for the reported position.
	 */
	public static final int MTE_GOOGLE = 0x00000020;
	
	/**
	 * WLAN-based position method. This bit indicates that a WLAN-based location
	 * method was used for the reported position.
	 */
	public static final int MTE_WIFI = 0x00100000;

	/**
	 * Radio and cell type codes are plain enumerations, not bit flags.
	 */
	public static final int RADIO_TYPE_CELL = 1;

	public static final int RADIO_TYPE_WLAN = 2;

	public static final int CELL_TYPE_GSM = 1;

	public static final int CELL_TYPE_WCDMA = 2;

	public static final int CELL_TYPE_LTE = 3;

	public static final int CELL_TYPE_CDMA = 4;

	public static final int CELL_TYPE_EVDO = 5;
	
	/** Action:Position. */
	public static final byte ACTION_TYPE_POSITION = 0;

	/** Action:Save Location. */
	public static final byte ACTION_TYPE_SAVE = 1;

	/** Action type: Test top N locations. */
	public static final byte ACTION_TYPE_TEST = 2;

	/**
	 * Matches the 1000000 factor used for E6 coordinates in IntLocation.
	 */
	public static final int LALON_CONV_RATIO = 1000000;
	
	/**
	 * These are not final; the derived codes are computed once at class load, so changing a start
	 * index later does not update them.
	 */
	public static int WIFI_START_INDEX = 100;
	/**
	 * Derived codes add the action type to the start index, e.g. WIFI_SAVE is 101 and CELLID_TEST
	 * is 202.
	 */
	public static int WIFI_POSITION = WIFI_START_INDEX + ACTION_TYPE_POSITION;
	public static int WIFI_SAVE = WIFI_START_INDEX + ACTION_TYPE_SAVE;
	public static int WIFI_TEST = WIFI_START_INDEX + ACTION_TYPE_TEST;
	
	public static int CELLID_START_INDEX = 200;
	public static int CELLID_POSITION = CELLID_START_INDEX + ACTION_TYPE_POSITION;
	public static int CELLID_SAVE = CELLID_START_INDEX + ACTION_TYPE_SAVE;
	public static int CELLID_TEST = CELLID_START_INDEX + ACTION_TYPE_TEST;
}
