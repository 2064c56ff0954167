/*
 * Maps a report type to a Czech heading by case-insensitive substring match, checked in fixed
 * order. For example, "DaStaLabResult" gives "Laboratorní výsledky", and anything unmatched,
 * including "Unknown", gives "Zpráva".
 */
package com.cz.cgm.clickboxapi.dasta.parser;

public class TypeConversion {

    public static String convertToCZ(String type) {
        if (type.toUpperCase().contains("LABREQUEST")) {
            return "Laboratorní žádanka";
        }
        if (type.toUpperCase().contains("LABRESULT")) {
            return "Laboratorní výsledky";
        }
        if (type.toUpperCase().contains("MEDICALREPORT")) {
            return "Lékařská zpráva";
        }
        if (type.toUpperCase().contains("TEXTREQUEST")) {
            return "Poukaz";
        }

        return "Zpráva";
    }
}
