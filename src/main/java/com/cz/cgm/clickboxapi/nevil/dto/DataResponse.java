/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString here, and the boolean
 * field gets isAttachmentIncluded rather than a get-prefixed getter.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;

@Data
public class DataResponse {
  private String guid;
  private String sapId;
  private LocalDateTime requestedAt;
  private LocalDateTime compiledAt;
  private LocalDateTime obtainedAt;
  private boolean attachmentIncluded;
  private List<StoredData> storedData;
}
