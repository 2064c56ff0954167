package com.cz.cgm.clickboxapi.common.util;

import com.cgm.life.appointment.dto.AppointmentStatus;
import com.cgm.life.catalogs.dto.Gender;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.time.LocalDateTime;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Pins Converters' mappings with known pairs and their edge inputs. The mappings are AIS dates
 * (yyyyMMdd) and times (HHmmss) to and from Joda types, minute offsets and durations, gender
 * codes, appointment statuses, Base64 text, cookie expiry strings, and shifts between UTC and a
 * local zone. Most tests check both directions and then what null, empty or unknown input gives.
 */
class ConvertersTest {

    @Test
    void aisDateAndTimeBothWays() {
        assertEquals(new LocalDate(2024, 2, 29), Converters.aisDateToLocalDate("20240229"));
        assertEquals("20240229", Converters.localDateToAisDate(new LocalDate(2024, 2, 29)));
        assertEquals(new LocalTime(9, 5, 7), Converters.aisTimeToLocalTime("090507"));
        assertEquals("090507", Converters.localTimeToAisTime(new LocalTime(9, 5, 7)));
        // The offset is minutes from midnight with seconds dropped: 09:05:07 gives 9·60+5 = 545.
        assertEquals(9 * 60 + 5, Converters.aisTimeToLifeTimeOffset("090507"));
    }

    @Test
    void durationFromTimeAndUntil() {
        // From 08:30 to 09:15 is 45 minutes. An empty start with a null end yields null, but a
        // real start with an empty end throws IllegalArgumentException.
        assertEquals(45, Converters.aisTimeAndUntilToLifeDuration("083000", "091500"));
        assertNull(Converters.aisTimeAndUntilToLifeDuration("", null));
        assertThrows(IllegalArgumentException.class, () -> Converters.aisTimeAndUntilToLifeDuration("083000", ""));
    }

    @Test
    void genderBothWays() {
        Gender female = new Gender();
        female.setCode("FEMALE");
        assertEquals("f", Converters.lifeGenderToAisSex(female));
        // A null Gender maps to "u", and an unrecognized sex code such as "x" maps to the UNKNOWN
        // code rather than failing.
        assertEquals("u", Converters.lifeGenderToAisSex(null));
        assertEquals("MALE", Converters.aisSexToLifeGender("m").getCode());
        assertEquals("UNKNOWN", Converters.aisSexToLifeGender("x").getCode());
    }

    @Test
    void appointmentStatus() {
        assertEquals(AppointmentStatus.CONFIRMED, Converters.aisAppointmentStatusToLifeStatus("Confirmed"));
        assertNull(Converters.aisAppointmentStatusToLifeStatus(null));
        // A null status gives null, but unrecognized text throws ClickboxException.
        assertThrows(ClickboxException.class, () -> Converters.aisAppointmentStatusToLifeStatus("nonsense"));
    }

    @Test
    void base64BothWays() {
        assertEquals("xb5sdcWlb3XEjWvDvQ==", Converters.base64Encode("žluťoučký"));
        assertEquals("žluťoučký", Converters.base64Decode("xb5sdcWlb3XEjWvDvQ=="));
        // Null input gives an empty string in both directions, not null.
        assertEquals("", Converters.base64Encode((String) null));
        assertEquals("", Converters.base64Decode(null));
    }

    @Test
    void cookieExpiryAndBerlinTimes() {
        // A cookie expiry in the "EEE, dd-MMM-yyyy HH:mm:ss GMT" form is read as UTC and returned
        // as epoch milliseconds.
        assertEquals(Instant.parse("2026-12-10T20:00:00Z").toEpochMilli(),
                Converters.getExpiryEpochMilis("Thu, 10-Dec-2026 20:00:00 GMT"));
        assertEquals(LocalDateTime.of(2022, 11, 3, 10, 30), Converters.zdtToLocal("2022-11-03T09:30:00Z"));
        // Noon in summer becomes 10:00 and noon in winter becomes 11:00, so convertToUtc follows
        // the zone's daylight-saving offset; zdtToLocal above shifts the other way by one hour.
        assertEquals(LocalDateTime.of(2024, 7, 1, 10, 0), Converters.convertToUtc(LocalDateTime.of(2024, 7, 1, 12, 0)));
        assertEquals(LocalDateTime.of(2024, 1, 15, 11, 0), Converters.convertToUtc(LocalDateTime.of(2024, 1, 15, 12, 0)));
    }
}
