/*
 * Sends each content request through the injected ServiceProvider, parses the returned XML string
 * into a typed reply, and turns each handled failure into an error reply instead of throwing. Load
 * and retrieve also route large bodies through a coat check host: load may offload the request
 * body before sending, and retrieve may fetch the body back after parsing. Each call logs its UID,
 * elapsed milliseconds and success flag, so callers get a reply object whose success flag tells
 * the outcome rather than a checked exception.
 */
package com.aldalia.cms.client;

import com.aldalia.cms.client.constants.ErrorConstants;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.XmlBeansUtil;
import com.aldalia.cms.client.service.ServiceProvider;
import com.usg.coatcheck.exception.CoatCheckException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlbeans.XmlException;

public class CMSClient implements CMService {

	private static final Logger logger = Logger.getLogger(CMSClient.class
			.getName());

	/**
	 * Must be set, directly or through setServiceProvider, before any call, because each call
	 * dereferences it without a null check.
	 */
	public ServiceProvider serviceProvider;

	/**
	 * A blank or null host makes load skip offloading entirely, because ServiceUtils.sizeCheck
	 * returns early; retrieve still hands it to the coat check client when a reply carries a URI.
	 */
	private String coatCheckHost = "";

	/**
	 * Only ever lowers the offload threshold: ServiceUtils uses it only when it is below
	 * ServiceConstants.DEFAULT_COATCHECK_SIZE, so larger values fall back to the default.
	 */
	private int coatCheckSize = ServiceConstants.DEFAULT_COATCHECK_SIZE;

	@Override
	public LoadReply load(LoadRequest loadRequest) {

		LoadReply reply = null;
		String replyStr = null;
		long start = System.currentTimeMillis();
		try {
			// Runs before sending and may rewrite the request, either moving raw content into a
			// Base64 file string or replacing the body with a coat check URI, so the provider sees
			// the final form.
			ServiceUtils.sizeCheck(loadRequest, coatCheckHost,coatCheckSize);
			logger.log(Level.FINE,
					"Sending Load XML:\n" + loadRequest.toXmlString());
			replyStr = serviceProvider.load(loadRequest);
			// A null or empty string from the provider is treated as a timeout rather than a parse
			// error.
			if (replyStr != null && replyStr.length() > 0)
				reply = ServiceUtils.getLoadReply(replyStr);
			else {
				logger.log(Level.SEVERE, "Service request timed out.");
				// The error reply is built from the request, since there is no reply document to
				// take sign-on or message data from.
				reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
						XmlBeansUtil
								.createMsgRsInfo(ErrorConstants.REQUEST_TIMED_OUT_CODE,
										ErrorConstants.REQUEST_TIMED_OUT_DESC,
										loadRequest));
			}

		} catch (CoatCheckException e) {
			// Coat check failures here can only come from the offload step before the provider is
			// called; the exception message is appended to the standard description.
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(ErrorConstants.COATCHECK_EXCEPTION_CODE,
							ErrorConstants.COATCHECK_EXCEPTION_DESC
									+ e.getMessage(), loadRequest));
			e.printStackTrace();
		} catch (XmlException e) {
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(ErrorConstants.INVALID_RESPONSE_CODE,
							ErrorConstants.INVALID_RESPONSE_DESC, loadRequest));
			e.printStackTrace();
		} catch (CmsClientException e) {
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(e.getErrorCode(),
							e.getErrorDesc(), loadRequest));
			e.printStackTrace();
		}
		// Logged at WARNING so timing shows under default log levels; reply is non-null here
		// because every handled path above assigns it.
		logger.log(Level.WARNING,
				"UID=" + loadRequest.getUUID() + "," + "Time="
						+ (System.currentTimeMillis() - start) + ","
						+ "Success=" + reply.isSuccess());
		return reply;

	}

	@Override
	public SearchReply search(SearchRequest searchRequest) {
		SearchReply reply = null;
		String replyStr = null;
		long start = System.currentTimeMillis();
		try {
			logger.log(Level.FINE,
					"Sending Search XML:\n" + searchRequest.toXmlString());
			// Search has no coat check step, so only parse and client errors are caught.
			replyStr = serviceProvider.search(searchRequest);
			if (replyStr != null && replyStr.length() > 0)
				reply = ServiceUtils.getSearchReply(replyStr);
			else {
				logger.log(Level.SEVERE, "Service request timed out.");
				reply = new SearchReply(XmlBeansUtil
						.createSignOnRs(searchRequest), XmlBeansUtil
						.createMsgRsInfo(ErrorConstants.REQUEST_TIMED_OUT_CODE, ErrorConstants.REQUEST_TIMED_OUT_DESC,
								searchRequest));
			}

		} catch (XmlException e) {
			reply = new SearchReply(XmlBeansUtil.createSignOnRs(searchRequest),
					XmlBeansUtil.createMsgRsInfo(ErrorConstants.INVALID_RESPONSE_CODE,
							ErrorConstants.INVALID_RESPONSE_DESC, searchRequest));
			e.printStackTrace();
		} catch (CmsClientException e) {
			reply = new SearchReply(XmlBeansUtil.createSignOnRs(searchRequest),
					XmlBeansUtil.createMsgRsInfo(e.getErrorCode(),
							e.getErrorDesc(), searchRequest));
			e.printStackTrace();
		}
		logger.log(Level.WARNING,
				"UID=" + searchRequest.getUUID() + "," + "Time="
						+ (System.currentTimeMillis() - start) + ","
						+ "Success=" + reply.isSuccess());
		return reply;

	}

	@Override
	public RetrieveReply retrieve(RetrieveRequest retrieveRequest) {
		RetrieveReply reply = null;
		String replyStr = null;
		long start = System.currentTimeMillis();
		try {
			logger.log(Level.FINE, "Sending Retrieve XML:\n"
					+ retrieveRequest.toXmlString());
			replyStr = serviceProvider.retrieve(retrieveRequest);
			if (replyStr != null && replyStr.length() > 0) {
				reply = ServiceUtils.getRetrieveReply(replyStr);
				// Done after parsing, because the URI comes from the reply; a coat check failure
				// here replaces the parsed reply with an error reply.
				ServiceUtils.sizeCheck(reply, coatCheckHost);
			} else {
				logger.log(Level.SEVERE, "Service request timed out.");
				reply = new RetrieveReply(XmlBeansUtil
						.createSignOnRs(retrieveRequest), XmlBeansUtil
						.createMsgRsInfo(ErrorConstants.REQUEST_TIMED_OUT_CODE, ErrorConstants.REQUEST_TIMED_OUT_DESC,
								retrieveRequest));
			}

		} catch (XmlException e) {
			reply = new RetrieveReply(XmlBeansUtil
					.createSignOnRs(retrieveRequest), XmlBeansUtil
					.createMsgRsInfo(ErrorConstants.INVALID_RESPONSE_CODE, ErrorConstants.INVALID_RESPONSE_DESC,
							retrieveRequest));
			e.printStackTrace();
		} catch (CmsClientException e) {
			reply = new RetrieveReply(XmlBeansUtil
					.createSignOnRs(retrieveRequest), XmlBeansUtil
					.createMsgRsInfo(e.getErrorCode(), e.getErrorDesc(),
							retrieveRequest));
			e.printStackTrace();
		} catch (CoatCheckException e) {
			reply = new RetrieveReply(XmlBeansUtil
					.createSignOnRs(retrieveRequest), XmlBeansUtil
					.createMsgRsInfo(ErrorConstants.COATCHECK_EXCEPTION_CODE,
							ErrorConstants.COATCHECK_EXCEPTION_DESC
									+ e.getMessage(), retrieveRequest));
			e.printStackTrace();
		}
		logger.log(Level.WARNING,
				"UID=" + retrieveRequest.getUUID() + "," + "Time="
						+ (System.currentTimeMillis() - start) + ","
						+ "Success=" + reply.isSuccess());
		return reply;

	}

	@Override
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	@Override
	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public int getCoatCheckSize() {
		return coatCheckSize;
	}

	public void setCoatCheckSize(int coatCheckSize) {
		this.coatCheckSize = coatCheckSize;
	}

	public String getCoatCheckHost() {
		return coatCheckHost;
	}

	public void setCoatCheckHost(String coatCheckHost) {
		this.coatCheckHost = coatCheckHost;
	}
}
