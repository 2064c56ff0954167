/*
 * Flags a string when it contains any of a fixed set of lowercase fragments anywhere in it, which
 * for an email includes both the local part and the domain.
 */
package com.cz.cgm.clickboxapi.registration;

public class BlacklistedWords {
    public static boolean isBlacklisted(String w) {
        // Matching is a case-sensitive substring search, so uppercase text is not flagged, and a
        // null argument throws NullPointerException.
        return w.contains("pic") ||
                w.contains("ser")
                || w.contains("deva")
                || w.contains("cura")
                || w.contains("suka")
                || w.contains("jeba")
                || w.contains("debil")
                || w.contains("lulan")
                || w.contains("lulin")
                || w.contains("sulin")
                || w.contains("penis")
                || w.contains("kokot")
                || w.contains("kozat")
                || w.contains("semen")
                || w.contains("syfil")
                || w.contains("vemen")
                || w.contains("deloh")
                || w.contains("cicin")
                || w.contains("vagin")
                || w.contains("hovad")
                || w.contains("pipin")
                || w.contains("cecik")
                || w.contains("cecek");
    }
}
