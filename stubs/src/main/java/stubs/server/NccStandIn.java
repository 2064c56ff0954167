// Stand-in for the NCC server (activation keys, data storage, customer data), served by StandInServer in memory.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.fileupload.FileItem;

import stubs.server.StandInServer.HttpError;
import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.Response;

class NccStandIn {

    private final LocalDateTime startedAt = LocalDateTime.now().withNano(0);
    private final List<Deposit> deposits = new ArrayList<>();
    private final Map<String, ObjectNode> dataResponses = new LinkedHashMap<>();
    private final Map<String, List<Deposit>> responseDeposits = new HashMap<>();

    private static class Deposit {
        String sapId;
        ObjectNode storedData;
        byte[] file;
    }

    Response serve(Request request) throws Exception {
        String route = request.method + " " + request.path;
        if (route.equals("GET /server/status")) {
            return Response.json(StandInServer.JSON.createObjectNode().put("status", "UP").put("since", startedAt.toString())
                    .put("deposits", deposits.size()).put("dataResponses", dataResponses.size()));
        } else if (route.equals("GET /module-alive")) {
            return Response.text(200, "true");
        } else if (route.equals("GET /life/activation-key")) {
            // activation keys unlock paid LIFE contracts: this stand-in holds and hands out none
            throw new HttpError(404, "No activation key for customer " + request.param("sapId"));
        } else if (route.equals("GET /life/activation-key/status-report")) {
            return Response.json(StandInServer.JSON.createObjectNode().put("currentUnassignedCount", 0)
                    .put("currentAssignmentInitiatedCount", 0).put("currentAssignedCount", 0));
        } else if (route.matches("PATCH /life/activation-key/[^/]+/confirm-assignment")) {
            throw new HttpError(404, "Unknown activation key " + request.path.split("/")[3]);
        } else if (route.equals("PUT /data-storage/data-request/deposit")) {
            return deposit(request);
        } else if (route.equals("PUT /data-storage/data-request/fetch")) {
            return fetch(request.json(ObjectNode.class));
        } else if (route.equals("GET /data-storage/data-request/fetch-snapshots")) {
            ArrayNode snapshots = StandInServer.JSON.createArrayNode();
            depositsOf(request.param("sapId"), request.param("dataType")).forEach(d -> snapshots.add(d.storedData));
            return Response.json(StandInServer.JSON.createObjectNode().set("storedDataSnapshots", snapshots));
        } else if (route.equals("GET /data-storage/data-responses")) {
            String sapId = request.param("sapId");
            ArrayNode responses = StandInServer.JSON.createArrayNode();
            dataResponses.values().stream().filter(r -> r.path("sapId").asText().equals(sapId)).forEach(responses::add);
            return Response.json(StandInServer.JSON.createObjectNode().set("dataResponses", responses));
        } else if (route.equals("GET /data-storage/data-response/attachment-files")) {
            return attachmentFiles(request.param("sapId"), request.param("guid"));
        } else if (route.equals("GET /customer-data")) {
            return customerData(request.param("corporateAccountSapId"), Arrays.asList(request.param("types").split(",")));
        }
        throw new HttpError(404, "No such endpoint: " + route);
    }

    private Response deposit(Request request) throws Exception {
        Map<String, FileItem> parts = request.parts();
        if (!parts.containsKey("request")) {
            throw new HttpError(400, "Missing part 'request'");
        }
        ObjectNode depositRequest = (ObjectNode) StandInServer.JSON.readTree(parts.get("request").get());
        Deposit deposit = new Deposit();
        deposit.sapId = depositRequest.path("sapId").asText();
        FileItem file = parts.get("file");
        if (file != null) {
            deposit.file = file.get();
            String checksum = depositRequest.path("dataDetails").path("checksum").asText();
            if (!checksum.equals(md5Hex(deposit.file))) {
                throw new HttpError(400, "Checksum " + checksum + " does not match the file");
            }
        }
        deposit.storedData = StandInServer.JSON.createObjectNode()
                .put("dataType", depositRequest.path("dataType").asText())
                .put("metadata", depositRequest.path("metadata").asText(null))
                .put("storedAt", LocalDateTime.now().withNano(0).toString());
        deposit.storedData.set("dataDetails", depositRequest.path("dataDetails"));
        deposits.add(deposit);
        return Response.text(200, "Deposited " + deposit.storedData.path("dataType").asText() + " for " + deposit.sapId);
    }

    private Response fetch(ObjectNode fetchRequest) throws IOException {
        String sapId = fetchRequest.path("sapId").asText();
        List<Deposit> found = depositsOf(sapId, fetchRequest.path("dataType").asText());
        // fetch gives the current data: the latest deposit of the type
        List<Deposit> current = found.isEmpty() ? found : found.subList(found.size() - 1, found.size());
        String now = LocalDateTime.now().withNano(0).toString();
        ArrayNode storedData = StandInServer.JSON.createArrayNode();
        current.forEach(d -> storedData.add(d.storedData));
        ObjectNode response = StandInServer.JSON.createObjectNode().put("guid", UUID.randomUUID().toString())
                .put("sapId", sapId).put("requestedAt", now).put("compiledAt", now).put("obtainedAt", now)
                .put("attachmentIncluded", current.stream().anyMatch(d -> d.file != null));
        response.set("storedData", storedData);
        dataResponses.put(response.get("guid").asText(), response);
        responseDeposits.put(response.get("guid").asText(), current);
        return Response.json(StandInServer.JSON.createObjectNode().put("guid", response.get("guid").asText())
                .set("storedData", storedData));
    }

    private Response attachmentFiles(String sapId, String guid) throws IOException {
        ObjectNode response = dataResponses.get(guid);
        if (response == null || !response.path("sapId").asText().equals(sapId)) {
            throw new HttpError(404, "No data response " + guid + " for " + sapId);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (Deposit deposit : responseDeposits.get(guid)) {
                if (deposit.file != null) {
                    zip.putNextEntry(new ZipEntry(deposit.storedData.path("dataDetails").path("fileName").asText()));
                    zip.write(deposit.file);
                    zip.closeEntry();
                }
            }
        }
        return new Response(200, "application/zip", zipped.toByteArray());
    }

    /** The tenants and LIFE institutions that deposits of the given types name for the corporate account in their metadata. */
    private Response customerData(String corporateAccountSapId, List<String> types) throws IOException {
        Map<String, Map<String, ObjectNode>> tenants = new LinkedHashMap<>();
        for (Deposit deposit : deposits) {
            JsonNode data = deposit.storedData;
            if (!types.contains(data.path("dataType").asText()) || data.path("metadata").isNull()) {
                continue;
            }
            JsonNode metadata = StandInServer.JSON.readTree(data.path("metadata").asText());
            if (!corporateAccountSapId.equals(metadata.path("corporateAccountSapId").asText())) {
                continue;
            }
            Map<String, ObjectNode> institutions = tenants.computeIfAbsent(metadata.path("tenantSapId").asText(), t -> new LinkedHashMap<>());
            ObjectNode institution = institutions.computeIfAbsent(metadata.path("lifeInstitutionUid").asText(),
                    uid -> StandInServer.JSON.createObjectNode().put("uid", uid));
            ObjectNode tarif = institution.has("tarif") ? (ObjectNode) institution.get("tarif")
                    : institution.putObject("tarif").put("initializedAt", data.path("storedAt").asText());
            tarif.put("value", metadata.path("tarif").asText()).put("lastModifiedAt", data.path("storedAt").asText());
        }
        ArrayNode tenantNodes = StandInServer.JSON.createArrayNode();
        tenants.forEach((sapId, institutions) -> tenantNodes.addObject().put("sapId", sapId)
                .putArray("lifeInstitutions").addAll(institutions.values()));
        return Response.json(StandInServer.JSON.createObjectNode().set("tenants", tenantNodes));
    }

    private List<Deposit> depositsOf(String sapId, String dataType) {
        return deposits.stream()
                .filter(d -> d.sapId.equals(sapId) && d.storedData.path("dataType").asText().equals(dataType))
                .collect(Collectors.toList());
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
