package com.cz.cgm.clickboxapi.nevil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cz.cgm.clickboxapi.StandIns;
import com.cz.cgm.clickboxapi.nevil.dto.DataResponse;
import com.cz.cgm.clickboxapi.nevil.dto.DepositDataRequest;
import com.cz.cgm.clickboxapi.nevil.dto.FetchDataRequest;
import com.cz.cgm.clickboxapi.nevil.dto.FetchDataResponse;
import com.cz.cgm.clickboxapi.nevil.dto.LifeActivationKeyDto;
import com.cz.cgm.clickboxapi.nevil.dto.LifeActivationKeyStatusReport;
import com.cz.cgm.clickboxapi.nevil.dto.StoredDataDetails;
import com.cz.cgm.clickboxapi.nevil.util.CheckFileSum;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Exercises NevilCCRestApiService against the shared SERVER through a RestTemplate built on
 * HttpComponentsClientHttpRequestFactory. JUnit creates a new instance per test method, so each
 * test gets its own sapId and cannot fetch data another test deposited. The tests cover the health
 * endpoints, activation-key calls that the server refuses, and the data path deposit, fetch,
 * snapshots, data responses, attachment zip and customer data. The deposit helper builds a request
 * whose details carry the file name and checksum.
 */
class NevilCCRestApiServiceTest {

    private final NevilCCRestApiService ncc = new NevilCCRestApiService(false, StandIns.SERVER.url(),
            new RestTemplate(new HttpComponentsClientHttpRequestFactory()), false);
    /**
     * The random suffix keeps this test's deposits apart from every other test on the same server.
     */
    private final String sapId = "SAP-" + UUID.randomUUID();

    @Test
    void serverStatusAndModuleAlive() {
        assertTrue(ncc.serverStatus().getBody().contains("UP"));
        assertEquals(HttpStatus.OK, ncc.moduleAlive().getStatusCode());
    }

    @Test
    void refusesActivationKeys() {
        LifeActivationKeyDto request = new LifeActivationKeyDto();
        request.setSapId(sapId);
        request.setAisType("MEDICUS");
        request.setCgmNumber("CGM-" + sapId);
        request.setLifeActivationKey("ACTIVATION-KEY");

        // The server answers 404 for this key, which RestTemplate throws as
        // HttpClientErrorException.NotFound, and the status report's three counts must sum to
        // zero.
        assertThrows(HttpClientErrorException.NotFound.class, () -> ncc.getActivationKey(request));
        assertThrows(HttpClientErrorException.NotFound.class, () -> ncc.confirmActivationKey(request));
        LifeActivationKeyStatusReport report = ncc.getActivationKeyStatusReport().getBody();
        assertEquals(0, report.getCurrentUnassignedCount() + report.getCurrentAssignmentInitiatedCount() + report.getCurrentAssignedCount());
    }

    @Test
    void depositsAndFetchesData() throws Exception {
        byte[] content = "<dasta/>".getBytes(StandardCharsets.UTF_8);
        // The metadata JSON carries the tenant SAP id, institution uid and tariff that
        // customerData later returns as sapId, uid and value.
        String metadata = "{\"corporateAccountSapId\":\"" + sapId + "\",\"tenantSapId\":\"T1\",\"lifeInstitutionUid\":\"L1\",\"tarif\":\"BASIC\"}";
        // The checksum is computed over the same bytes that are uploaded, so the deposit matches
        // its declared checksum.
        HttpEntity<?> upload = ncc.createHttpEntityForUpload(deposit("report.xml", CheckFileSum.generateChecksum(content), metadata), "report.xml", content);
        // The raw HttpEntity cast only bridges the wildcard type returned by
        // createHttpEntityForUpload to deposit's parameter.
        assertEquals(HttpStatus.OK, ncc.deposit((HttpEntity) upload).getStatusCode());

        FetchDataRequest fetch = new FetchDataRequest();
        fetch.setSapId(sapId);
        fetch.setDataType("CUSTOMER");
        // Fetching by sapId and data type returns the stored entry with the uploaded file name and
        // a guid.
        FetchDataResponse fetched = ncc.fetch(fetch).getBody();
        assertEquals("report.xml", fetched.getStoredData().get(0).getDataDetails().getFileName());
        assertEquals(1, ncc.fetchSnapshots(sapId, "CUSTOMER").getBody().getStoredDataSnapshots().size());
        DataResponse response = ncc.dataResponses(sapId).getBody().getDataResponses().get(0);
        // The data response carries the same guid as the fetch, and that guid selects the
        // attachment zip below.
        assertEquals(fetched.getGuid(), response.getGuid());
        assertTrue(response.isAttachmentIncluded());
        // The zip must hold an entry named as uploaded whose bytes equal the original content.
        try (ZipInputStream zip = new ZipInputStream(ncc.attachmentFiles(sapId, fetched.getGuid()).getBody().getInputStream())) {
            assertEquals("report.xml", zip.getNextEntry().getName());
            assertArrayEquals(content, zip.readAllBytes());
        }

        // Passing an extra data type "OTHER" must still return the customer values taken from the
        // deposited metadata.
        String customer = ncc.customerData(sapId, new String[]{"CUSTOMER", "OTHER"}).getBody();
        assertTrue(customer.contains("\"sapId\":\"T1\"") && customer.contains("\"uid\":\"L1\"") && customer.contains("\"value\":\"BASIC\""), customer);
    }

    private DepositDataRequest deposit(String fileName, String checksum, String metadata) {
        StoredDataDetails details = new StoredDataDetails();
        details.setFileName(fileName);
        details.setChecksum(checksum);
        DepositDataRequest request = new DepositDataRequest();
        request.setSapId(sapId);
        request.setDataType("CUSTOMER");
        request.setDataDetails(details);
        request.setMetadata(metadata);
        return request;
    }
}
