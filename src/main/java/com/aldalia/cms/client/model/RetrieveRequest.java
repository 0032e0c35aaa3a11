/*
 * Builds or parses a retrieve-content request whose body has one field, the content ID. Sign-on
 * and message info come from ServiceRequest, and toXmlString joins them with the body.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.ACORDDocument;
import com.kemper.contentmgmt.RetrieveContentRqType;

import org.apache.xmlbeans.XmlException;

/**
 * This class is used for storing the request information sent to the CMS
 * Service
 */
public class RetrieveRequest extends ServiceRequest {
	private RetrieveContentRqType retrieveContent;

	/**
	 * Starts from a blank body made by the XmlBeans factory; setContentID fills the only field
	 * this class exposes.
	 */
	public RetrieveRequest() {
		this.retrieveContent = RetrieveContentRqType.Factory.newInstance();
	}

	/**
	 * Replaces the default sign-on and message info made by super() with those from the parsed
	 * document.
	 */
	public RetrieveRequest(String request) throws XmlException {
		ACORDDocument doc = ACORDDocument.Factory.parse(request);
		this.retrieveContent = doc.getACORD().getContentMgmtSvcRq().getRetrieveContentRq();
		this.setSignOnDTO(doc.getACORD().getSignonRq());
		this.setMsgRequestDTO(doc.getACORD().getContentMgmtSvcRq().getMsgRqInfo());
	}

	protected RetrieveContentRqType getRetrieveContent() {
		return retrieveContent;
	}

	public String getContentID() {
		return retrieveContent.getContentID();
	}

	public void setContentID(String contentID) {
		retrieveContent.setContentID(contentID);
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(retrieveContent, this.getSignOnDTO(), this.getMsgRequestDTO())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

}
