/*
 * Builds or parses a load-content request whose XML body carries the file name, item category,
 * metadata and either inline file text or a coat-check URI. Getters and setters read and write
 * that XML object in place, so toXmlString sees every change. Raw bytes in content travel beside
 * the XML and are never written into toXmlString.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.ACORDDocument;
import com.kemper.contentmgmt.LoadContentRqType;

import java.util.Map;

import org.apache.xmlbeans.XmlException;

public class LoadRequest extends ServiceRequest {
	private LoadContentRqType loadContent;
	/**
	 * Held outside the XML body, so toXmlString never emits it.
	 */
	private byte[] content;

	/**
	 * The implicit super() call has already built default sign-on and message-info parts before
	 * this body is created.
	 */
	public LoadRequest() {
		this.loadContent = XmlBeansUtil.createLoadContentRqType();
	}

	/**
	 * Parsing replaces the default sign-on and message info from super() with the parsed ones;
	 * content is cleared because the XML string carries no raw bytes.
	 */
	public LoadRequest(String request) throws XmlException {
		ACORDDocument doc = ACORDDocument.Factory.parse(request);
		this.loadContent = doc.getACORD().getContentMgmtSvcRq().getLoadContentRq();
		this.setSignOnDTO(doc.getACORD().getSignonRq());
		this.setMsgRequestDTO(doc.getACORD().getContentMgmtSvcRq().getMsgRqInfo());
		this.content = null;
	}

	protected LoadContentRqType getLoadRequest() {
		return loadContent;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getItemCategory() {
		return loadContent.getContentFile().getItemCategory();
	}

	public void setItemCategory(String itemCategory) {
		this.loadContent.getContentFile().setItemCategory(itemCategory);
	}

	public Map<String, String> getMetaDataMap() {
		// Reads the property array of the body's metadata element, so the request needs a metadata
		// element before this is called.
		return XmlBeansUtil.getMetaDataMap(loadContent.getContentFile().getMetaData().getPropertyArray());
	}

	public void setMetaDataMap(Map<String, String> metaDataMap) {
		this.loadContent.getContentFile().setMetaData(XmlBeansUtil.createMetaData(metaDataMap));
	}

	public String getFileName() {
		return loadContent.getContentFile().getFileName();
	}

	public void setFileName(String fileName) {
		this.loadContent.getContentFile().setFileName(fileName);
	}

	public String getFile() {
		return loadContent.getContentFile().getFile();
	}

	public void setFile(String file) {
		// File text and coat-check URI are exclusive: the URI is removed before the file is set,
		// so the XML holds only one way to reach the content.
		XmlBeansUtil.removeCoatCheckURI(loadContent);
		this.loadContent.getContentFile().setFile(file);
	}

	public String getCoatCheckURI() {
		return loadContent.getContentFile().getCoatCheckURI();
	}

	public void setCoatCheckURI(String coatCheckURI) {
		// Mirror of setFile: any inline file is removed before the URI is stored.
		XmlBeansUtil.removeFile(loadContent);
		this.loadContent.getContentFile().setCoatCheckURI(coatCheckURI);
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(loadContent, this.getSignOnDTO(), this.getMsgRequestDTO())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

}
