/*
 * Implements ServiceProvider over an endpoint URI and three destination names, all held in final
 * fields set once by the constructor. load, search and retrieve each throw CmsClientException with
 * NOT_IMPLEMENTED_CODE for any request, null included, without reading the argument.
 */
package com.aldalia.cms.client.service;

import com.aldalia.cms.client.constants.ErrorConstants;
import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;

public class ServiceProviderRESTImpl implements ServiceProvider {
	/**
	 * Final, unlike the JMS provider's fields, so a different endpoint or destination needs a new
	 * instance.
	 */
	private final String URI;
	private final String loadDest;
	private final String searchDest;
	private final String retrieveDest;

	public ServiceProviderRESTImpl(String URI, String loadDest,
			String searchDest, String retrieveDest) {
		this.URI = URI;
		this.loadDest = loadDest;
		this.searchDest = searchDest;
		this.retrieveDest = retrieveDest;
	}

	@Override
	public String load(LoadRequest loadRequest) throws CmsClientException {
		throw new CmsClientException(ErrorConstants.NOT_IMPLEMENTED_CODE,
				"RESTful Implementation: Feature NOT implemented yet.");
	}

	@Override
	public String search(SearchRequest searchRequest)
			throws CmsClientException {
		throw new CmsClientException(ErrorConstants.NOT_IMPLEMENTED_CODE,
				"RESTful Implementation: Feature NOT implemented yet.");
	}

	@Override
	public String retrieve(RetrieveRequest retrieveRequest)
			throws CmsClientException {
		throw new CmsClientException(ErrorConstants.NOT_IMPLEMENTED_CODE,
				"RESTful Implementation: Feature NOT implemented yet.");
	}

}
