/*
 * Lists four fixed mailbox kinds: inbox, outbox, trash and draft.
 */
package com.cz.cgm.clickboxapi.dto;

public enum EmailBox {
	INBOX, OUTBOX, TRASH, DRAFT;
}
