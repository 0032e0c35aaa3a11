/*
 * Builds or parses a search-content request whose body holds a search-by-domain section:
 * expression, domains and maximum results. Domain queries are added and read through XmlBeansUtil
 * against the same body. Accessors change the XML object in place, so toXmlString reflects them.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.ACORDDocument;
import com.kemper.contentmgmt.SearchContentRqType;
import com.aldalia.cms.client.constants.ServiceConstants;

import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

/**
 * This class is used for storing the request information (SearchRequest) sent
 * to the CMS Service
 */
public class SearchRequest extends ServiceRequest {
	private SearchContentRqType searchContent;

	public SearchRequest() {
		this.searchContent = XmlBeansUtil.createSearchContentRq();
	}

	/**
	 * Only SEARCH_DOMAIN_QUERY creates a body here; any other version leaves searchContent null,
	 * so every accessor below then throws NullPointerException. Sign-on and message info still
	 * come from the implicit super().
	 */
	public SearchRequest(double version) {
		if (version == ServiceConstants.SEARCH_DOMAIN_QUERY) {
			this.searchContent = XmlBeansUtil.createSearchContentRqDomainQuery();
		}
	}

	/**
	 * Replaces the default sign-on and message info from super() with the parsed ones, and takes
	 * the search body from the same document.
	 */
	public SearchRequest(String request) throws XmlException {
		ACORDDocument doc = ACORDDocument.Factory.parse(request);
		this.searchContent = doc.getACORD().getContentMgmtSvcRq().getSearchContentRq();
		this.setSignOnDTO(doc.getACORD().getSignonRq());
		this.setMsgRequestDTO(doc.getACORD().getContentMgmtSvcRq().getMsgRqInfo());
	}

	protected SearchContentRqType getSearchContent() {
		return searchContent;
	}

	/**
	 * These accessors go through getSearchByDomain, so the body must hold that element; what each
	 * factory in XmlBeansUtil creates decides whether it does.
	 */
	public String getSearchExpression() {
		return this.searchContent.getSearchByDomain().getExpression();
	}

	public void setSearchExpression(String searchExpression) {
		this.searchContent.getSearchByDomain().setExpression(searchExpression);
	}

	public List<String> getDomains() {
		return XmlBeansUtil
				.getDomainArrayStr(this.searchContent.getSearchByDomain().getDomains().getDomainArray());
	}

	public void setDomains(List<String> domains) {
		// Replaces the whole domain array with the converted list rather than appending to it.
		this.searchContent.getSearchByDomain().getDomains().setDomainArray(XmlBeansUtil.getDomainArray(domains));
	}

	public String getMaxResults() {
		return this.searchContent.getSearchByDomain().getMaxResults();
	}

	public void setMaxResults(String maxResults) {
		this.searchContent.getSearchByDomain().setMaxResults(maxResults);
	}

	@Override
	public String toXmlString() {
		return XmlBeansUtil.createAcordDocument(searchContent, this.getSignOnDTO(), this.getMsgRequestDTO())
				.xmlText(XmlBeansUtil.getXmlOptions());
	}

	/**
	 * Hands the current body to XmlBeansUtil, which adds the query for the given domain.
	 */
	public void createDomainQuery(String domain, String searchExpression, String maxResults) {
		XmlBeansUtil.createDomainQuery(this.getSearchContent(), domain, searchExpression, maxResults);
	}

	public List<Map<String, String>> getDomainQueryList() {
		return XmlBeansUtil.getDomainQueryList(this.searchContent);
	}

	/**
	 * Returns one map for the named domain, while the overload below returns a list for that
	 * domain and the no-argument one lists queries for all domains.
	 */
	public Map<String, String> getDomainQuery(String domain) {
		return XmlBeansUtil.getDomainQuery(this.searchContent, domain);
	}

	public List<Map<String, String>> getDomainQueryList(String domain) {
		return XmlBeansUtil.getDomainQueryList(this.searchContent, domain);
	}

}
