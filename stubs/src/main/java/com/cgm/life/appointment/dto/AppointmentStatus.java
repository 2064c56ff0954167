// Stand-in for the CGM LIFE SDK (com.cgm.life): the status of an appointment, written from this project's calls.
package com.cgm.life.appointment.dto;

public enum AppointmentStatus {
    REQUESTED,
    CONFIRMED,
    CANCELLED,
    COMPLETED
}
