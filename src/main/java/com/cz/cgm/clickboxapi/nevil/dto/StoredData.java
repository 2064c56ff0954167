/*
 * Lombok data record of one stored item: type, file details, metadata and storage time.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class StoredData {
  private String dataType;
  private StoredDataDetails dataDetails;
  private String metadata;
  private LocalDateTime storedAt;
}
