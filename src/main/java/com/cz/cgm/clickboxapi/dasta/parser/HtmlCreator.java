/*
 * Renders a Report as an HTML fragment built by plain string concatenation. An h3 heading from the
 * report type comes first, followed by receiver, sender, zadatel and patient sections separated by
 * two br tags, each listing labelled values one per line. Field values pass through escapeHtml
 * before insertion, while headings and labels are fixed text inserted as is. All methods are
 * static and keep no state. createHtmlFromFileNames renders a separate attachment list that the
 * report body does not include.
 */
package com.cz.cgm.clickboxapi.dasta.parser;

import com.cz.cgm.clickboxapi.dasta.dto.Patient;
import com.cz.cgm.clickboxapi.dasta.dto.Receiver;
import com.cz.cgm.clickboxapi.dasta.dto.Report;
import com.cz.cgm.clickboxapi.dasta.dto.Sender;
import com.cz.cgm.clickboxapi.dasta.dto.Zadatel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class HtmlCreator {

    public static String addBr() {
        return "<br />";
    }

    /**
     * The label is inserted verbatim, so callers pass fixed text. For example, addLabel("IČO")
     * gives <strong>IČO: </strong>, with the value following directly.
     */
    public static String addLabel(String label) {
        return String.format("<strong>%s: </strong>", label);
    }

    /**
     * Neither element nor value is escaped. Callers pass fixed headings or the converted report
     * type, so ("h4", "Pacient:") gives <h4>Pacient:</h4>.
     */
    private static String addElementWithValue(String element, String value) {
        return String.format("<%s>%s</%s>", element, value, element);
    }

    /**
     * Replaces the five HTML-significant characters with entities, so a<b & 'c' becomes a&lt;b
     * &amp; &#39;c&#39;. The value must be non-null because value.length() runs first, so the
     * field renderers check each value before passing it.
     */
    private static String escapeHtml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for a null report. Otherwise the h3 heading is always emitted, even
     * when every section is absent.
     */
    public static String createHTMLBodyFromDastaReport(Report report) {
        if (Objects.isNull(report)) {
            return "";
        }
        String htmlBody = "";
        if (Objects.nonNull(report.getReceiver())) {
            htmlBody = htmlBody.concat(createHtmlFromReceiver(report.getReceiver()));
        }
        if (Objects.nonNull(report.getSender())) {
            // The two br tags between sections are added only when something precedes, so the
            // first rendered section starts right after the heading.
            if (!htmlBody.isEmpty()) {
                htmlBody = htmlBody.concat(addBr()).concat(addBr());
            }
            htmlBody = htmlBody.concat(createHtmlFromSender(report.getSender()));
        }

        if (Objects.nonNull(report.getZadatel())) {
            if (!htmlBody.isEmpty()) {
                htmlBody = htmlBody.concat(addBr()).concat(addBr());
            }
            htmlBody = htmlBody.concat(createHtmlFromZadatel(report.getZadatel()));
        }

        if (Objects.nonNull(report.getPatient())) {
            if (!htmlBody.isEmpty()) {
                htmlBody = htmlBody.concat(addBr()).concat(addBr());
            }
            htmlBody = htmlBody.concat(createHtmlFromPatient(report.getPatient()));
        }

        // The heading is placed first although it is computed last. convertToCZ calls toUpperCase
        // on the type, so the type must be non-null.
        return addElementWithValue("h3", TypeConversion.convertToCZ(report.getReportType())).concat(htmlBody);
    }

    /**
     * The h4 heading is written only together with the CGM number, so a receiver without one
     * starts directly with its next present field. With every field null the result is empty, and
     * no section separator is added for it.
     */
    public static String createHtmlFromReceiver(Receiver receiver) {
        String html = "";
        if (Objects.nonNull(receiver.getCgmNumber())) {
            html = html
                    .concat(addElementWithValue("h4", "Příjemce:"))
                    .concat(addLabel("CGM Number"))
                    .concat(escapeHtml(receiver.getCgmNumber()));
        }

        if (Objects.nonNull(receiver.getIco())) {
            // A single br separates lines within a section, skipped for the first line so the
            // fragment does not begin with a break.
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("IČO")).concat(escapeHtml(receiver.getIco()));
        }

        if (Objects.nonNull(receiver.getIcp())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("IČP")).concat(escapeHtml(receiver.getIcp()));
        }

        if (Objects.nonNull(receiver.getIcz())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("IČZ")).concat(escapeHtml(receiver.getIcz()));
        }

        return html;
    }

    /**
     * Uses the same layout as the receiver: the heading appears only with the CGM number, and each
     * non-null field gets its own br-separated line.
     */
    public static String createHtmlFromSender(Sender sender) {
        String html = "";
        if (Objects.nonNull(sender.getCgmNumber())) {
            html = html.concat(addElementWithValue("h4", "Odesílatel:"))
                    .concat(addLabel("CGM Number"))
                    .concat(escapeHtml(sender.getCgmNumber()));
        }
        if (Objects.nonNull(sender.getJmeno())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Jméno")).concat(escapeHtml(sender.getJmeno()));
        }
        if (Objects.nonNull(sender.getAdresa())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Adresa")).concat(escapeHtml(sender.getAdresa()));
            // The supplementary address joins the same line after a comma, and only when
            // non-empty, so values A and B read A, B.
            if (Objects.nonNull(sender.getAdresaDop()) && !sender.getAdresaDop().isEmpty()) {
                html = html.concat(", " + escapeHtml(sender.getAdresaDop()));
            }
        }
        if (Objects.nonNull(sender.getMesto())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Město")).concat(escapeHtml(sender.getMesto()));
        }
        if (Objects.nonNull(sender.getPsc())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("PSČ")).concat(escapeHtml(sender.getPsc()));
        }
        return html;
    }

    public static String createHtmlFromZadatel(Zadatel zadatel) {
        // Because html begins with the heading, the isEmpty checks below always pass. Each later
        // field is preceded by br, while the name alone follows the heading directly.
        String html = addElementWithValue("h4", "Žadatel:");
        if (Objects.nonNull(zadatel.getJmeno())) {
            html = html.concat(addLabel("Jméno")).concat(escapeHtml(zadatel.getJmeno()));
        }
        if (Objects.nonNull(zadatel.getAdresa())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Adresa")).concat(escapeHtml(zadatel.getAdresa()));
            if (Objects.nonNull(zadatel.getAdresaDop()) && !zadatel.getAdresaDop().isEmpty()) {
                html = html.concat(", " + escapeHtml(zadatel.getAdresaDop()));
            }
        }
        if (Objects.nonNull(zadatel.getMesto())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Město")).concat(escapeHtml(zadatel.getMesto()));
        }
        if (Objects.nonNull(zadatel.getPsc())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("PSČ")).concat(escapeHtml(zadatel.getPsc()));
        }
        return html;
    }

    public static String createHtmlFromPatient(Patient patient) {
        String html = addElementWithValue("h4", "Pacient:");
        if (Objects.nonNull(patient.getPatientLastName())) {
            // The multi-patient marker set by DSParser is printed without the Příjmení label. As
            // with the zadatel, the heading makes every later field start with br.
            html = html.concat(patient.getPatientLastName().equals("více pacientů...") ? "" : addLabel("Příjmení")).concat(escapeHtml(patient.getPatientLastName()));
        }
        if (Objects.nonNull(patient.getPatientFirstName())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Jméno")).concat(escapeHtml(patient.getPatientFirstName()));
        }
        // Prefix and suffix share one Titul line as "prefix, suffix". The block below prints a
        // suffix on its own line only when there is no prefix.
        if (Objects.nonNull(patient.getPatientPrefix())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Titul")).concat(escapeHtml(patient.getPatientPrefix()));
            if (Objects.nonNull(patient.getPatientSuffix())) {
                html = html.concat(", ").concat(escapeHtml(patient.getPatientSuffix()));
            }
        }
        if (Objects.isNull(patient.getPatientPrefix())) {
            if (Objects.nonNull(patient.getPatientSuffix())) {
                if (!html.isEmpty()) {
                    html = html.concat(addBr());
                }
                html = html.concat(addLabel("Titul")).concat(escapeHtml(patient.getPatientSuffix()));
            }
        }
        if (Objects.nonNull(patient.getPatientDateOfBirth())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            try {
                // Reformats yyyy-MM-dd to dd.MM.yyyy, so 1985-04-09 becomes 09.04.1985. Text that
                // cannot be parsed from its start throws ParseException and is shown escaped as
                // received.
                Date dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").parse(patient.getPatientDateOfBirth());
                html = html.concat(addLabel("Datum narození")).concat(new SimpleDateFormat("dd.MM.yyyy").format(dateOfBirth));
            } catch (ParseException e) {
                html = html.concat(addLabel("Datum narození")).concat(escapeHtml(patient.getPatientDateOfBirth()));
            }
        }
        if (Objects.nonNull(patient.getPatientSex())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            // M in either case gives muž, and every other non-null value gives žena, so only fixed
            // text is written here.
            html = html.concat(addLabel("Pohlaví")).concat(patient.getPatientSex().equalsIgnoreCase("M") ? "muž" : "žena");
        }
        if (Objects.nonNull(patient.getPatientSSN())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Rodné číslo")).concat(escapeHtml(patient.getPatientSSN()));
        }
        if (Objects.nonNull(patient.getPatientISC())) {
            if (!html.isEmpty()) {
                html = html.concat(addBr());
            }
            html = html.concat(addLabel("Pojišťovna")).concat(escapeHtml(patient.getPatientISC()));
        }
        return html;
    }

    /**
     * The result is held in a one-element array because the lambda can only capture effectively
     * final locals. The heading precedes the first name, so ["a.pdf", "b.xml"] gives
     * <h4>Přílohy:</h4>a.pdf<br />b.xml, and an empty list gives an empty string.
     */
    public static String createHtmlFromFileNames(List<String> fileNames) {
        final String[] html = {""};
        fileNames.forEach(fileName -> {
            html[0] = html[0].isEmpty() ? html[0].concat(addElementWithValue("h4", "Přílohy:")).concat(escapeHtml(fileName)) : html[0].concat(addBr()).concat(escapeHtml(fileName));
        });
        return html[0];
    }
}
