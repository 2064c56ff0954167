/*
 * Wraps a list of DataResponse objects in one field, with Lombok-generated accessors.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;
import lombok.Data;

@Data
public class DataResponses {
  private List<DataResponse> dataResponses;
}
