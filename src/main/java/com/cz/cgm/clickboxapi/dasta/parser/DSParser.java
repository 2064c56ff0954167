/*
 * Reads an XML file from disk into a Dasta tree with Jackson's XmlMapper, copies selected values
 * into a Report through small mapping helpers, and passes that Report to HtmlCreator to get an
 * HTML fragment. The helpers read only the first element of getIs() and, where needed, the first
 * element of its getIp() list, with Objects checks guarding the null containers. The class holds
 * no state, so one instance can serve many files. addDastaHtmlReportToBodyText then appends a
 * rendered fragment to existing body text.
 */
package com.cz.cgm.clickboxapi.dasta.parser;

import com.cz.cgm.clickboxapi.dasta.dto.Dasta;
import com.cz.cgm.clickboxapi.dasta.dto.Patient;
import com.cz.cgm.clickboxapi.dasta.dto.Receiver;
import com.cz.cgm.clickboxapi.dasta.dto.Report;
import com.cz.cgm.clickboxapi.dasta.dto.Sender;
import com.cz.cgm.clickboxapi.dasta.dto.Zadatel;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class DSParser {

    /**
     * Report type values stored in the Report. TypeConversion.convertToCZ matches them by
     * upper-cased substring, so the first four must keep containing LABREQUEST, LABRESULT,
     * MEDICALREPORT and TEXTREQUEST, and DS_UNKNOWN falls through to the default heading.
     */
    private static final String DS_LABREQUEST = "DaStaLabRequest";
    private static final String DS_LABRESULT = "DaStaLabResult";
    private static final String DS_MEDICALREPORT = "DaStaMedicalReport";
    private static final String DS_TEXTREQUEST = "DaStaTextRequest";
    private static final String DS_UNKNOWN = "Unknown";

    /**
     * Parses and renders in one step. Any IOException, including Jackson parse errors, which
     * extend it, yields an empty string instead of propagating.
     */
    public String createDastaHtmlReport(Path localFile) {
        try {
            JacksonXmlModule xmlModule = new JacksonXmlModule();
            // Without wrappers, repeated XML elements bind directly to List fields instead of
            // expecting an enclosing element around each list.
            xmlModule.setDefaultUseWrapper(false);
            XmlMapper xmlMapper = new XmlMapper(xmlModule);
            Dasta dasta = xmlMapper.readValue(
                    new BufferedInputStream(Files.newInputStream(localFile)), Dasta.class);
            return HtmlCreator.createHTMLBodyFromDastaReport(createReport(dasta));
        }catch (IOException e) {
            return "";
        }
    }

    /**
     * The report type set here is always one of the constants above and never null, which
     * convertToCZ needs because it calls toUpperCase on it.
     */
    private Report createReport(Dasta dasta) {
        return Report.builder().sender(getSenderData(dasta)).receiver(getReceiverData(dasta))
                .fileName(dasta.getOzn_soub()).version(dasta.getVerze_ds()).reportType(getReportType(dasta))
                .priority(dasta.getUr()).reportNumber(dasta.getId_soubor()).patient(getPatientData(dasta))
                .zadatel(getZadatelData(dasta)).build();
    }

    /**
     * Classifies by which of four child values is present on the first getIp() entry. Exactly one
     * non-null value picks a type: only getLo() set gives DS_LABREQUEST. None, or two such as
     * getLo() and getV(), give DS_UNKNOWN.
     */
    private String getReportType(Dasta dasta) {
        if (Objects.isNull(dasta.getIs())) {
            return DS_UNKNOWN;
        }

        if (Objects.isNull(dasta.getIs().get(0).getIp()) || dasta.getIs().get(0).getIp().isEmpty()) {
            return DS_UNKNOWN;
        }

        boolean isLo = dasta.getIs().get(0).getIp().get(0).getLo() != null;
        boolean isV = dasta.getIs().get(0).getIp().get(0).getV() != null;
        boolean isZ = dasta.getIs().get(0).getIp().get(0).getZ() != null;
        boolean isZon = dasta.getIs().get(0).getIp().get(0).getZon() != null;

        if (isLo && !isV && !isZ && !isZon) {
            return DS_LABREQUEST;
        } else if (!isLo && isV && !isZ && !isZon) {
            return DS_LABRESULT;
        } else if (!isLo && !isV && isZ && !isZon) {
            return DS_MEDICALREPORT;
        } else if (!isLo && !isV && !isZ && isZon) {
            return DS_TEXTREQUEST;
        }

        return DS_UNKNOWN;
    }

    /**
     * Returns null when there is no getIp() list, so HtmlCreator skips the patient section. With
     * more than one entry it returns only a marker last name, which createHtmlFromPatient
     * recognises and prints without a label.
     */
    private Patient getPatientData(Dasta dasta) {
        if (Objects.isNull(dasta.getIs()) || Objects.isNull(dasta.getIs().get(0).getIp()) || dasta.getIs().get(0).getIp().isEmpty()) {
            return null;
        }

        boolean onePatient = dasta.getIs().get(0).getIp().size() == 1;
        if (!onePatient) {
            return Patient.builder().patientLastName("více pacientů...").build();
        }

        return Patient.builder().patientLastName(dasta.getIs().get(0).getIp().get(0).getPrijmeni())
                .patientFirstName(dasta.getIs().get(0).getIp().get(0).getJmeno())
                .patientPrefix(dasta.getIs().get(0).getIp().get(0).getTitul_pred())
                .patientSuffix(dasta.getIs().get(0).getIp().get(0).getTitul_za())
                .patientSex(dasta.getIs().get(0).getIp().get(0).getSex())
                .patientSSN(dasta.getIs().get(0).getIp().get(0).getRodcis())
                .patientDateOfBirth(Objects.nonNull(dasta.getIs().get(0).getIp().get(0).getDat_dn()) ? dasta.getIs().get(0).getIp().get(0).getDat_dn().getValue() : null)
                .patientISC(Objects.nonNull(dasta.getIs().get(0).getIp().get(0).getP()) ? dasta.getIs().get(0).getIp().get(0).getP().getKodpoj() : null)
                .build();
    }

    /**
     * A null getIs() gives no Sender. Otherwise a Sender is always built, and its address fields
     * stay null when getA() is missing.
     */
    private Sender getSenderData(Dasta dasta) {
        if (Objects.isNull(dasta.getIs())) {
            return null;
        }
        return Sender.builder().cgmNumber(Objects.nonNull(dasta.getIs().get(0).getAs()) ? dasta.getIs().get(0).getAs().getVnitrni() : null)
                .jmeno(Objects.nonNull(dasta.getIs().get(0).getA()) ? dasta.getIs().get(0).getA().getJmeno() : null)
                .adresa(Objects.nonNull(dasta.getIs().get(0).getA()) ? dasta.getIs().get(0).getA().getAdr() : null)
                .adresaDop(Objects.nonNull(dasta.getIs().get(0).getA()) ? dasta.getIs().get(0).getA().getDop1() : null)
                .mesto(Objects.nonNull(dasta.getIs().get(0).getA()) ? dasta.getIs().get(0).getA().getMesto() : null)
                .psc(Objects.nonNull(dasta.getIs().get(0).getA()) ? dasta.getIs().get(0).getA().getPsc() : null)
                .build();
    }

    /**
     * Never returns null. A missing getPm() or getAs() leaves individual fields null, and a
     * Receiver with every field null renders as an empty string.
     */
    private Receiver getReceiverData(Dasta dasta) {
        return Receiver.builder().cgmNumber(Objects.nonNull(dasta.getPm()) && Objects.nonNull(dasta.getPm().getAs()) ? dasta.getPm().getAs().getVnitrni() : null)
                .ico(Objects.nonNull(dasta.getPm()) ? dasta.getPm().getIco() : null)
                .icp(Objects.nonNull(dasta.getPm()) ? dasta.getPm().getIcp() : null)
                .icz(Objects.nonNull(dasta.getPm()) ? dasta.getPm().getIcz() : null)
                .build();
    }

    /**
     * Address data comes from getA() on the first getIp() entry, not from getIs(). Returns null
     * when that chain is absent, so the Zadatel section is omitted.
     */
    private Zadatel getZadatelData(Dasta dasta) {
        if (Objects.isNull(dasta.getIs()) || Objects.isNull(dasta.getIs().get(0).getIp()) || dasta.getIs().get(0).getIp().isEmpty()
                || Objects.isNull(dasta.getIs().get(0).getIp().get(0).getA())) {
            return null;
        }
        return Zadatel.builder().jmeno(dasta.getIs().get(0).getIp().get(0).getA().getJmeno())
                .adresa(dasta.getIs().get(0).getIp().get(0).getA().getAdr())
                .adresaDop(dasta.getIs().get(0).getIp().get(0).getA().getDop1())
                .mesto(dasta.getIs().get(0).getIp().get(0).getA().getMesto())
                .psc(dasta.getIs().get(0).getIp().get(0).getA().getPsc())
                .build();
    }

    /**
     * Separates with two line breaks only when text already exists. For example, "" and "X" give
     * "X", while "A" and "X" give "A<br /><br />X".
     */
    public String addDastaHtmlReportToBodyText(String bodyText, String dastaReport) {
        return bodyText.isEmpty() ? bodyText.concat(dastaReport) :
                bodyText.concat(HtmlCreator.addBr()).concat(HtmlCreator.addBr()).concat(dastaReport);
    }
}
