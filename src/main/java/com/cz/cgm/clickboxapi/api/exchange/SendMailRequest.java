/*
 * Mutable holder for a send-mail request: institution identifiers, language, reference and
 * transaction strings, a sender and a receiver each described by identifier, first name, last name
 * and gender, then the subject, text, type, repository and the attachment data. All fields start
 * null and are written only through the setters, which accept any value, null included, without
 * checking. The bean property names match the lower-case field names.
 */
package com.cz.cgm.clickboxapi.api.exchange;

import java.util.List;
import java.util.Map;

/**
 * This class represents incoming post request body for send mail or message.
 *
 */
public class SendMailRequest {

	/**
	 * Together with institutionkey and cgmnumber, uses the same key names that
	 * LifeSdkService.createInstitution puts into its registration result map.
	 */
	private String vxinstitutionuid;
	private String institutionkey;
	private String cgmnumber;
	private String language;
	private String reference;
	private String transaction;
	/**
	 * The sender is described by four free strings, with no link between the identifier and the
	 * name and gender fields.
	 */
	private String sender;
	private String senderfirstname;
	private String senderlastname;
	private String sendergender;
	/**
	 * The receiver is described the same way as the sender, and it is equally unvalidated.
	 */
	private String receiver;
	private String receiverfirstname;
	private String receiverlastname;
	private String receivergender;
	/**
	 * Subject and text are kept exactly as set; empty strings and null are both accepted.
	 */
	private String subject;
	private String text;
	/**
	 * The type is a plain string, with no fixed set of allowed values enforced here.
	 */
	private String type;
	private String repository;
	/**
	 * The attachments and erepositorylinks lists share the element type AttachmentsRequest but are
	 * kept as two separate lists.
	 */
	private List<AttachmentsRequest> attachments;
	private List<AttachmentsRequest> erepositorylinks;
	/**
	 * A String-to-String map; its keys and values get no checks here.
	 */
	private Map<String, String> attachtoerepolinks;

	public String getVxinstitutionuid() {
		return vxinstitutionuid;
	}

	public String getInstitutionkey() {
		return institutionkey;
	}

	public String getCgmnumber() {
		return cgmnumber;
	}

	public String getLanguage() {
		return language;
	}

	public String getReference() {
		return reference;
	}

	public String getTransaction() {
		return transaction;
	}

	public String getSender() {
		return sender;
	}

	public String getSenderfirstname() {
		return senderfirstname;
	}

	public String getSenderlastname() {
		return senderlastname;
	}

	public String getSendergender() {
		return sendergender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverfirstname() {
		return receiverfirstname;
	}

	public String getReceiverlastname() {
		return receiverlastname;
	}

	public String getReceivergender() {
		return receivergender;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getRepository() {
		return repository;
	}

	/**
	 * Returns the stored list itself, so a caller can change the request's attachments through the
	 * result.
	 */
	public List<AttachmentsRequest> getAttachments() {
		return attachments;
	}

	public List<AttachmentsRequest> getErepositorylinks() {
		return erepositorylinks;
	}

	public Map<String, String> getAttachtoerepolinks() {
		return attachtoerepolinks;
	}

	public void setVxinstitutionuid(String vxinstitutionuid) {
		this.vxinstitutionuid = vxinstitutionuid;
	}

	public void setInstitutionkey(String institutionkey) {
		this.institutionkey = institutionkey;
	}

	public void setCgmnumber(String cgmnumber) {
		this.cgmnumber = cgmnumber;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSenderfirstname(String senderfirstname) {
		this.senderfirstname = senderfirstname;
	}

	public void setSenderlastname(String senderlastname) {
		this.senderlastname = senderlastname;
	}

	public void setSendergender(String sendergender) {
		this.sendergender = sendergender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setReceiverfirstname(String receiverfirstname) {
		this.receiverfirstname = receiverfirstname;
	}

	public void setReceiverlastname(String receiverlastname) {
		this.receiverlastname = receiverlastname;
	}

	public void setReceivergender(String receivergender) {
		this.receivergender = receivergender;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setAttachments(List<AttachmentsRequest> attachments) {
		this.attachments = attachments;
	}

	public void setErepositorylinks(List<AttachmentsRequest> erepositorylinks) {
		this.erepositorylinks = erepositorylinks;
	}

	public void setAttachtoerepolinks(Map<String, String> attachtoerepolinks) {
		this.attachtoerepolinks = attachtoerepolinks;
	}

}
