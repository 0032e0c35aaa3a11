/*
 * Wraps a reply to a search-content request. Domain names and per-domain results are taken from
 * the search response body through XmlBeansUtil. Extended statuses come from the message-status
 * element of the message info.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.SearchContentRsType;
import com.kemper.contentmgmt.SignonRsType;

import java.util.List;
import java.util.Map;

/**
 * This class is used for storing the reply information (SearchReply) that is
 * returned from CMS Service
 */
public class SearchReply extends ServiceReply {
	/**
	 * Null after the two-argument constructor, so getDomains, getDomainResponses and toXmlString
	 * then throw NullPointerException.
	 */
	private SearchContentRsType searchContentRs;

	public SearchReply(SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
	}

	public SearchReply(SearchContentRsType searchContentRs, SignonRsType signOnRs, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		super(signOnRs, msgInfo);
		this.searchContentRs = searchContentRs;
	}

	protected SearchContentRsType getSearchContentRs() {
		return searchContentRs;
	}

	protected void setSearchContentRs(SearchContentRsType searchContentRs) {
		this.searchContentRs = searchContentRs;
	}

	public List<String> getDomains() {
		return XmlBeansUtil.getDomains(searchContentRs.getResultArray());
	}

	public Map<String, List<DomainResponse>> getDomainResponses() {
		return XmlBeansUtil.getResponses(this.searchContentRs);
	}

	/**
	 * Reads every extended status under MsgStatus, unlike ServiceReply.getExtErrorCode, which
	 * reads the single ExtendedStatus element directly under the message info.
	 */
	public List<Map<String, String>> getExtStatus() {
		return XmlBeansUtil
				.getExtStatusList(this.getMsgRsInfo().getMsgStatus().getExtendedStatusArray());
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(searchContentRs, getSignOnRs(), getMsgRsInfo())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

}
