/*
 * Mutable holder for one attachment of a send-mail request: an id, the local path of the file, and
 * a file name that is set separately from that path.
 */
package com.cz.cgm.clickboxapi.api.exchange;

/**
 * This class represents an attachment of the incoming send mail request.
 *
 */
public class AttachmentsRequest {

	private String fileid;
	private String filepath;
	private String filename;

	public String getFileid() {
		return fileid;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
