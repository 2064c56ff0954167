package com.cz.cgm.clickboxapi.dasta;

import com.cz.cgm.clickboxapi.dasta.parser.DSParser;
import com.cz.cgm.clickboxapi.dasta.parser.HtmlCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Checks that DSParser.createDastaHtmlReport turns a DASTA XML file into an HTML summary. report
 * writes the XML into the temporary directory and parses that file. dasta wraps an optional
 * receiver block and the body into a root element whose is block names the sender's CGM number.
 * The tests cover the heading picked by the report-type element, full rendering with escaping,
 * several patients, an unparseable file, missing blocks, and the helpers that join body text and
 * list attachment names.
 */
class DastaReportTest {

    @TempDir
    Path dir;
    private final DSParser parser = new DSParser();

    /**
     * The name only sets the file name, so each case in a loop writes its own file.
     */
    private String report(String name, String xml) throws IOException {
        Path file = dir.resolve(name + ".xml");
        Files.writeString(file, xml);
        return parser.createDastaHtmlReport(file);
    }

    private String dasta(String pm, String isContent) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<dasta id_soubor=\"ID1\" ozn_soub=\"F1\" verze_ds=\"03.12.01\" ur=\"N\">" + pm
                + "<is><as><vnitrni>S-CGM</vnitrni></as>" + isContent + "</is></dasta>";
    }

    @Test
    void headsTheReportWithItsType() throws IOException {
        // The child element inside ip picks the heading: lo, v, z and zon each give their own
        // title, and with none of them the generic "Zpráva" heading is used.
        String[][] cases = {{"<lo><x>1</x></lo>", "Laboratorní žádanka"}, {"<v><x>1</x></v>", "Laboratorní výsledky"},
                {"<z><x>1</x></z>", "Lékařská zpráva"}, {"<zon><x>1</x></zon>", "Poukaz"}, {"", "Zpráva"}};
        for (String[] c : cases) {
            // The expected text ends right after the last patient field, with no trailing break.
            assertEquals("<h3>" + c[1] + "</h3><h4>Odesílatel:</h4><strong>CGM Number: </strong>S-CGM<br /><br />"
                    + "<h4>Pacient:</h4><strong>Příjmení: </strong>Nová",
                    report(c[1], dasta("", "<ip><prijmeni>Nová</prijmeni>" + c[0] + "</ip>")), c[0]);
        }
    }

    @Test
    void rendersReceiverSenderRequesterAndPatientEscaped() throws IOException {
        // The sender name holds escaped markup that must stay escaped in the HTML. The a block
        // inside ip renders as the requester section.
        String xml = dasta("<pm><as><vnitrni>R-CGM</vnitrni></as><ico>12345678</ico><icp>11122233</icp><icz>44455</icz></pm>",
                "<a><jmeno>A &lt;b&gt;</jmeno><adr>Hlavní 1</adr><dop1>patro 2</dop1><mesto>Brno</mesto><psc>60200</psc></a>"
                        + "<ip><prijmeni>Novák</prijmeni><jmeno>Jan</jmeno><rodcis>8005121234</rodcis><sex>M</sex>"
                        + "<dat_dn format=\"D\">1980-05-12</dat_dn><p kodpoj=\"111\"/>"
                        + "<a><jmeno>MUDr. Žádost</jmeno><adr>Nádražní 5</adr><dop1>B</dop1><mesto>Praha</mesto><psc>11000</psc></a>"
                        + "<lo><x>1</x></lo></ip>");
        String br = "<br />";
        // Address lines join adr and dop1 with ", ". The birth date in yyyy-MM-dd form is shown as
        // dd.MM.yyyy, sex M is shown as "muž", and the kodpoj attribute of p becomes the insurer.
        // Each section ends with two breaks.
        assertEquals("<h3>Laboratorní žádanka</h3><h4>Příjemce:</h4><strong>CGM Number: </strong>R-CGM" + br + "<strong>IČO: </strong>12345678"
                + br + "<strong>IČP: </strong>11122233" + br + "<strong>IČZ: </strong>44455" + br + br
                + "<h4>Odesílatel:</h4><strong>CGM Number: </strong>S-CGM" + br + "<strong>Jméno: </strong>A &lt;b&gt;"
                + br + "<strong>Adresa: </strong>Hlavní 1, patro 2" + br + "<strong>Město: </strong>Brno"
                + br + "<strong>PSČ: </strong>60200" + br + br
                + "<h4>Žadatel:</h4><strong>Jméno: </strong>MUDr. Žádost" + br + "<strong>Adresa: </strong>Nádražní 5, B"
                + br + "<strong>Město: </strong>Praha" + br + "<strong>PSČ: </strong>11000" + br + br
                + "<h4>Pacient:</h4><strong>Příjmení: </strong>Novák" + br + "<strong>Jméno: </strong>Jan"
                + br + "<strong>Datum narození: </strong>12.05.1980" + br + "<strong>Pohlaví: </strong>muž"
                + br + "<strong>Rodné číslo: </strong>8005121234" + br + "<strong>Pojišťovna: </strong>111",
                report("full", xml));
    }

    @Test
    void severalPatientsAndUnreadableFile() throws IOException {
        String html = report("two", dasta("", "<ip><prijmeni>A</prijmeni></ip><ip><prijmeni>B</prijmeni></ip>"));
        // With more than one ip element, the patient section holds only the "více pacientů..."
        // text instead of any patient's fields.
        assertTrue(html.endsWith("<h4>Pacient:</h4>více pacientů..."), html);
        // An unparseable file gives an empty string rather than an exception.
        assertEquals("", report("broken", "not xml <"));
    }

    @Test
    void reportsFilesWithMissingBlocks() throws IOException {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dasta id_soubor=\"ID1\">";
        // Without an is block only the generic heading is rendered. With pm lacking as and is
        // lacking ip, the available fields still appear, but without section headings.
        assertEquals("<h3>Zpráva</h3>", report("no-is", head + "</dasta>"));
        assertEquals("<h3>Zpráva</h3><strong>IČO: </strong>12345678<br /><br /><strong>Jméno: </strong>Lab",
                report("no-as-ip", head + "<pm><ico>12345678</ico></pm><is><a><jmeno>Lab</jmeno></a></is></dasta>"));
    }

    @Test
    void bodyTextAndFileNames() {
        // An empty body returns the report alone; otherwise two breaks separate the body from the
        // report.
        assertEquals("R", parser.addDastaHtmlReportToBodyText("", "R"));
        assertEquals("B<br /><br />R", parser.addDastaHtmlReportToBodyText("B", "R"));
        // File names are escaped and joined by single breaks under an attachments heading, and an
        // empty list gives an empty string.
        assertEquals("<h4>Přílohy:</h4>a.pdf<br />b&amp;c.xml", HtmlCreator.createHtmlFromFileNames(List.of("a.pdf", "b&c.xml")));
        assertEquals("", HtmlCreator.createHtmlFromFileNames(List.of()));
    }
}
