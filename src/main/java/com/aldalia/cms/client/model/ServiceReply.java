/*
 * Base for every reply. It holds the sign-on response and message-status info, and exposes the
 * status code, error code, descriptions and extended-status values by walking nested XML elements.
 * Setters write into those same objects, so a subclass's toXmlString shows the changes.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.SignonRsType;

/**
 * This class is the base class for a reply that is returned via CMS Service
 * methods.
 */
public abstract class ServiceReply {
	/**
	 * Package-private and false by default; it changes only through setSuccess and is never
	 * derived from the status code.
	 */
	boolean success = false;
	private SignonRsType signOnRs;
	private MsgRsInfoDocument.MsgRsInfo msgRsInfo;

	/**
	 * Stores both parts as given without making defaults, so a reply built with null message info
	 * throws on any status getter.
	 */
	public ServiceReply(SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgRsInfo) {
		this.signOnRs = signOnRs;
		this.msgRsInfo = msgRsInfo;
	}

	/**
	 * Convert to XML string
	 * 
	 * @return
	 */
	public abstract String toXmlString();

	protected MsgRsInfoDocument.MsgRsInfo getMsgRsInfo() {
		return msgRsInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	protected SignonRsType getSignOnRs() {
		return signOnRs;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Reads MsgStatusCd; the error code below is a separate element, so a reply can carry both.
	 */
	public String getStatusCode() {
		return this.msgRsInfo.getMsgStatusCd().getStringValue();
	}

	public String getErrorCode() {
		return msgRsInfo.getMsgErrorCd().getStringValue();
	}

	protected void setErrorCode(String errorCode) {
		this.msgRsInfo.getMsgErrorCd().setStringValue(errorCode);
	}

	public String getStatusDesc() {
		return this.msgRsInfo.getMsgStatus().getMsgStatusDesc().getStringValue();
	}

	protected void setStatusDesc(String errorDesc) {
		this.msgRsInfo.getMsgStatus().getMsgStatusDesc().setStringValue(errorDesc);
	}

	/**
	 * Uses the single ExtendedStatus element directly under the message info;
	 * SearchReply.getExtStatus reads the array under MsgStatus instead.
	 */
	public String getExtErrorCode() {
		return msgRsInfo.getExtendedStatus().getExtendedStatusCd().getStringValue();
	}

	protected void setExtErrorCode(String extErrorCode) {
		this.msgRsInfo.getExtendedStatus().getExtendedStatusCd().setStringValue(extErrorCode);
	}

	public String getExtErrorDesc() {
		return this.msgRsInfo.getExtendedStatus().getExtendedStatusDesc().getStringValue();
	}

	protected void setExtErrorDesc(String extErrorDesc) {
		this.msgRsInfo.getExtendedStatus().getExtendedStatusDesc().setStringValue(extErrorDesc);
	}

}
