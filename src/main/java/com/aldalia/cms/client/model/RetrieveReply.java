/*
 * Wraps a reply to a retrieve-content request. Item ID, type, MIME type, file text and coat-check
 * URI are all read from the repository object inside the response body. The file text comes back
 * as Base64, and getDecodedFileByteArray turns it into bytes. toXmlString joins the body with the
 * sign-on and message info held by ServiceReply.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.RetrieveContentRsType;
import com.kemper.contentmgmt.SignonRsType;

import org.apache.commons.net.util.Base64;

/**
 * This class is used for storing the reply that is returned from CMS Service
 */
public class RetrieveReply extends ServiceReply {
	/**
	 * Stays null after the two-argument constructor, so every accessor below then throws
	 * NullPointerException until setRetrieveContentRs is called.
	 */
	private RetrieveContentRsType retrieveContentRs;

	public RetrieveReply(SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
	}

	public RetrieveReply(RetrieveContentRsType retrieveContentRs, SignonRsType signOnRs,
			MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
		this.retrieveContentRs = retrieveContentRs;
	}

	public RetrieveContentRsType getRetrieveContentRs() {
		return retrieveContentRs;
	}

	public void setRetrieveContentRs(RetrieveContentRsType retrieveContentRs) {
		this.retrieveContentRs = retrieveContentRs;
	}

	public String getItemID() {
		return retrieveContentRs.getRepoObject().getItemID();
	}

	public String getItemType() {
		return retrieveContentRs.getRepoObject().getItemType();
	}

	public void setItemType(String itemType) {
		retrieveContentRs.getRepoObject().setItemType(itemType);
	}

	public String getFile() {
		return retrieveContentRs.getRepoObject().getFile();
	}

	/**
	 * getFile returns the Base64 text as sent; this uses the commons-net decoder to give the raw
	 * document bytes.
	 */
	public byte[] getDecodedFileByteArray() {
		return Base64.decodeBase64(retrieveContentRs.getRepoObject().getFile());
	}

	public void setFile(String file) {
		// Drops any coat-check URI before storing file text, so the reply carries either inline
		// content or a URI, not both.
		XmlBeansUtil.removeCoatCheckURI(retrieveContentRs);
		retrieveContentRs.getRepoObject().setFile(file);
	}

	public String getMimeType() {
		return retrieveContentRs.getRepoObject().getMimeType();
	}

	public String getCoatCheckURI() {
		return retrieveContentRs.getRepoObject().getCoatCheckURI();
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(retrieveContentRs, getSignOnRs(), getMsgRsInfo())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

}
