/*
 * Contract for the content operations: each takes a request model and returns the reply as a
 * string, or throws CmsClientException.
 */
package com.aldalia.cms.client.service;

import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;

public interface ServiceProvider {

  public String load(LoadRequest loadRequest) throws CmsClientException;

  public String search(SearchRequest searchRequest) throws CmsClientException;

  public String retrieve(RetrieveRequest retrieveRequest)
      throws CmsClientException;

}
