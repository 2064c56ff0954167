package com.cz.cgm.clickboxapi.common.util;

import com.cgm.life.appointment.dto.AppointmentStatus;
import com.cgm.life.catalogs.dto.Gender;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Jwts;

import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.springframework.util.StringUtils;

public class Converters {

    /**
     * Maps an AIS appointment status to the CGM Life appointment status of the same name (case-insensitive)
     * @param aisAppointmentStatus AIS appointment status, may be null
     * @return matching status or null
     */
    public static AppointmentStatus aisAppointmentStatusToLifeStatus(String aisAppointmentStatus) {
        try {
            // The input is upper-cased first, so "booked" and "BOOKED" both resolve to the
            // constant BOOKED.
            return aisAppointmentStatus == null ? null : AppointmentStatus.valueOf(aisAppointmentStatus.toUpperCase());
        } catch (IllegalArgumentException e) {
            // A name with no matching constant becomes a ClickboxException that keeps the original
            // exception as its cause.
            throw new ClickboxException("AppointmentStatus %s does not exist for AIS appointment status %s", e, aisAppointmentStatus.toUpperCase(), aisAppointmentStatus);
        }
    }

    public static Integer aisTimeToLifeTimeOffset(String aisTime) {
        // This gives minutes since midnight, with seconds dropped: "093000" is 34,200,000 ms,
        // /1000/60 = 570. "093059" also gives 570.
        return aisTime == null ? null : aisTimeToLocalTime(aisTime).getMillisOfDay() / 1000 / 60;
    }

    public static LocalDate aisDateToLocalDate(final String aisDate) {
        // Joda throws IllegalArgumentException when the text does not fit yyyyMMdd.
        return aisDate == null ? null : DateTimeFormat.forPattern(Constants.AIS_DATE_FORMAT).parseLocalDate(aisDate);
    }

    public static LocalTime aisTimeToLocalTime(final String aisTime) {
        return aisTime == null ? null : DateTimeFormat.forPattern(Constants.AIS_TIME_FORMAT).parseLocalTime(aisTime);
    }

    public static String localDateToAisDate(final LocalDate localDate) {
        return localDate == null ? null : DateTimeFormat.forPattern(Constants.AIS_DATE_FORMAT).print(localDate);
    }

    public static String localTimeToAisTime(final LocalTime localTime) {
        return localTime == null ? null : DateTimeFormat.forPattern(Constants.AIS_TIME_FORMAT).print(localTime);
    }

    public static String lifeGenderToAisSex(Gender lifeGender) {
        // A null gender never gives null. It maps to the unknown sex code, as does any
        // unrecognized code.
        if (lifeGender == null) {
            return Constants.AIS_SEX_UNKNOWN;
        }

        switch (lifeGender.getCode()) {
            case Constants.LIFE_GENDER_CODE_MALE:
                return Constants.AIS_SEX_MALE;
            case Constants.LIFE_GENDER_CODE_FEMALE:
                return Constants.AIS_SEX_FEMALE;
            case Constants.LIFE_GENDER_CODE_UNKNOWN:
                return Constants.AIS_SEX_UNKNOWN;
            default:
                return Constants.AIS_SEX_UNKNOWN;
        }
    }

    public static Gender aisSexToLifeGender(String aisSex) {
        // Unlike the opposite direction, null stays null here. Any other string, including "M" in
        // upper case, becomes UNKNOWN.
        if (aisSex == null) {
            return null;
        }
        Gender lifeGender = new Gender();
        switch (aisSex) {
            case Constants.AIS_SEX_MALE:
                lifeGender.setCode(Constants.LIFE_GENDER_CODE_MALE);
                break;
            case Constants.AIS_SEX_FEMALE:
                lifeGender.setCode(Constants.LIFE_GENDER_CODE_FEMALE);
                break;
            case Constants.AIS_SEX_UNKNOWN:
            default:
                lifeGender.setCode(Constants.LIFE_GENDER_CODE_UNKNOWN);
        }
        return lifeGender;
    }

    public static Integer aisTimeAndUntilToLifeDuration(String aisTime, String aisUntil) {
        // Both empty or null gives null. Only one of them empty is rejected.
        if (StringUtils.isEmpty(aisTime) || StringUtils.isEmpty(aisUntil)) {
            if (!(StringUtils.isEmpty(aisTime) && StringUtils.isEmpty(aisUntil))) {
                throw new IllegalArgumentException(String.format("Arguments 'time' and 'until' must be either both EMPTY or both NOT EMPTY (time: '%s', until: '%s')", aisTime, aisUntil));
            } else {
                return null;
            }
        }
        // "090000" to "094500" gives 45. The times are within one day, so an until before time
        // gives a negative value: "100000" to "090000" gives -60.
        return Minutes.minutesBetween(aisTimeToLocalTime(aisTime), aisTimeToLocalTime(aisUntil)).getMinutes();
    }


    /**
     * Converts Java object to JSON string
     */
    public static String objectToJson(Object object) {
        try {
            // Each call builds a fresh ObjectMapper with default settings, so any custom Jackson
            // configuration does not apply.
            return new ObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new ClickboxException("Error during converting an object to JSON string", e);
        }
    }

    /**
     * Encode array of bytes to string
     */
    public static String base64Encode(byte[] toEncode)
    {
        // A null array goes straight to the encoder. Only the String overload maps null to an
        // empty string.
        return Base64.getEncoder().encodeToString(toEncode);
    }

    /**
     * Encode string to base64 format
     */
    public static String base64Encode(String toEncode)
    {
        // Null and "" both encode to "", so callers cannot tell them apart.
        if (toEncode == null) {
            return "";
        }
        //Creating a Base64 encoder
        var encoder = Base64.getEncoder();
        //Encoding the UTF-8 bytes of the string
        String encodedString = null;
        try {
            // UTF-8 is always available in Java, so this catch only satisfies the checked
            // exception.
            encodedString = encoder.encodeToString(toEncode.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ClickboxException("Error during conversion String->Base64", e);
        }
        return encodedString;
    }

    /**
     * Decode string from base64
     */
    public static String base64Decode(String toDecode)
    {
        if (toDecode == null) {
            return "";
        }
        //Getting a decoder
        var decoder = Base64.getDecoder();
        //Decoding to a UTF-8 string
        String decodedString = null;
        try {
            // Input that is not valid Base64 throws IllegalArgumentException from the decoder,
            // which is not caught here.
            decodedString = new String(decoder.decode(toDecode), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ClickboxException("Error during conversion Base64->String", e);
        }
        return decodedString;
    }

    /**
     * Convert country code to language code
     */
    public static String languageCodeFromCountry(String countryCode)
    {
        // The match ignores case. "sk" and "SK" give "sk", and every other country gives "cs". A
        // null country code throws NullPointerException.
        return countryCode.toUpperCase().equals("SK") ? "sk" : "cs";
    }


    /**
     * Get epoch time via the Europe/Berlin zone; the instant itself stays the same
     * @param timeEpochMilli epoch time in milliseconds
     * @return epoch time in milliseconds
     */
    public static long getEpochMillisWithZone(long timeEpochMilli) {
        Instant instant = Instant.ofEpochMilli(timeEpochMilli);
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.of("Europe/Berlin"));
        return zonedDateTime.toInstant().toEpochMilli();
    }

    /**
     * Get expiration from header as epoch milliseconds; dashes are replaced by spaces before parsing it as RFC 1123 date-time
     */
    public static long getExpiryEpochMilis(String expiration) {
        // Every dash becomes a space, so a header that separates day, month and year with dashes
        // fits RFC 1123. Text that still does not fit throws DateTimeParseException.
        var zonedDateTime = ZonedDateTime.parse(expiration.replaceAll("-", " "), DateTimeFormatter.RFC_1123_DATE_TIME);
        return zonedDateTime.toInstant().toEpochMilli();
    }

    /**
     * Get expiration from JWT token as epoch milliseconds; the signature part is cut off before parsing
     */
    public static long getJwtExpiryEpochMilis(String jwtToken) {
        // This keeps everything up to and including the last dot, i.e. header and payload with an
        // empty signature part. That is the shape parseClaimsJwt accepts.
        var jwsClaims = jwtToken.substring(0, jwtToken.lastIndexOf('.') + 1);
        var claims = Jwts.parserBuilder().build().parseClaimsJwt(jwsClaims).getBody();
        // A token without an exp claim has a null expiration at this point.
        return claims.getExpiration().toInstant().toEpochMilli();
    }

    /**
     * Converts a zoned date-time string to local date-time in Europe/Berlin
     * @param zdt Date parameter in ISO format: 2022-11-03T09:30:00Z
     */
    public static LocalDateTime zdtToLocal(String zdt) {
        // The input must carry an offset or zone, otherwise parsing throws. In summer time the
        // shift from Z is two hours instead of one.
        ZonedDateTime convertedTime = ZonedDateTime.ofInstant(
                ZonedDateTime.parse(zdt).toInstant(), ZoneId.of("Europe/Berlin"));
        return convertedTime.toLocalDateTime(); //2022-11-03 10:30:00
    }


    /**
     * Convert time and/or date to UTC with serverzone Europe/Berlin
     * @param timeLocal local date-time in Europe/Berlin
     */
    public static LocalDateTime convertToUtc(LocalDateTime timeLocal) {
        // For a local time that does not exist at the spring change, java.time moves it forward by
        // the gap length. For an ambiguous autumn time it takes the earlier offset. Example: 10:30
        // in winter gives 09:30.
        ZonedDateTime dateTimeInBerlin = ZonedDateTime.of(timeLocal, ZoneId.of("Europe/Berlin"));
        ZonedDateTime dateTimeInUtc = dateTimeInBerlin.withZoneSameInstant(ZoneOffset.UTC);
        return dateTimeInUtc.toLocalDateTime();
    }


}
