/*
 * Mutable holder for storage used, its limit, and usage text.
 */
package com.cz.cgm.clickboxapi.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InboxSizeDto {
	
	private long fileSizeUsed;
	
	private long maxFileSize;
	
	private String fileSizeUsedPercentage;
}
