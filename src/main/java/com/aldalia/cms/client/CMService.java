/*
 * Defines the three content operations, each taking a typed request and returning a typed reply,
 * plus the accessor pair that plugs in the transport used to send them.
 */
package com.aldalia.cms.client;

import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.service.ServiceProvider;

public interface CMService {

	public LoadReply load(LoadRequest request);

	public SearchReply search(SearchRequest request);

	public RetrieveReply retrieve(RetrieveRequest request);

	public void setServiceProvider(ServiceProvider serviceProvider);

	public ServiceProvider getServiceProvider();
}
