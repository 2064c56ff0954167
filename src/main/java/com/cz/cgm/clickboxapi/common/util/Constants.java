package com.cz.cgm.clickboxapi.common.util;

/**
 * These strings are used as switch case labels in Converters, so changing one changes how values
 * map between AIS and CGM Life.
 */
public class Constants {
    // AIS date, time formats
    public static final String AIS_DATE_FORMAT = "yyyyMMdd";
    /**
     * These are Joda-Time patterns; HH is the 24-hour clock, so "143000" is 14:30:00.
     */
    public static final String AIS_TIME_FORMAT = "HHmmss";

    // AIS constants for appointment booking
    public static final String AIS_APPOINTMENT_CREATED_BY_PRACTICE = "PRACTICE";
    public static final String AIS_KIND_OF_INSURANCE = "GKV";

    // AIS sex codes
    public static final String AIS_SEX_MALE = "m";
    public static final String AIS_SEX_FEMALE = "f";
    public static final String AIS_SEX_UNKNOWN = "u";

    // Life gender codes
    public static final String LIFE_GENDER_CODE_MALE = "MALE";
    public static final String LIFE_GENDER_CODE_FEMALE = "FEMALE";
    public static final String LIFE_GENDER_CODE_UNKNOWN = "UNKNOWN";

    // Life telecom types
    public static final String LIFE_TELECOM_TYPE_CODE_EMAIL = "EMAIL";
    public static final String LIFE_TELECOM_TYPE_CODE_PHONE = "PHONE";
}
