/*
 * Wraps one page of ClickboxPropertyDto results with paging counts for JSON, ignoring unknown
 * incoming fields.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
public class ClickboxPropertyList {
  /**
   * Boxed, so a missing total stays null and is omitted, unlike the int counts.
   */
  private Long total;
  private int maxResults;
  private int startAt;
  private List<ClickboxPropertyDto> clickboxPropertyDtoList;
}
