/*
 * Wraps a reply to a load-content request: the load response body plus the sign-on and
 * message-status parts kept by ServiceReply. toXmlString reassembles all three into one XML
 * document.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.LoadContentRsType;
import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.SignonRsType;

/**
 * This class is used for storing the reply to a load content request returned
 * from CMS Service
 */
public class LoadReply extends ServiceReply {
	private LoadContentRsType loadContentRs;

	public LoadReply(SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
	}

	public LoadReply(LoadContentRsType loadContentRs, SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
		this.loadContentRs = loadContentRs;
	}

	protected LoadContentRsType getLoadContentRs() {
		return loadContentRs;
	}

	protected void setLoadContentRs(LoadContentRsType loadContentRs) {
		this.loadContentRs = loadContentRs;
	}

	/**
	 * Only works after the three-argument constructor or setLoadContentRs; with the two-argument
	 * constructor loadContentRs is null and this throws NullPointerException.
	 */
	public String getContentID() {
		return loadContentRs.getContentID();
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(loadContentRs, getSignOnRs(), getMsgRsInfo())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

}
