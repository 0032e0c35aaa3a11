/*
 * Sends each request's XML as a JMS text message to a named queue and returns the text of the
 * reply. The load, search and retrieve methods each choose one of three configured queue names and
 * pass it to serviceRequest. serviceRequest opens a new connection and session for that single
 * call and hands them to doInJms. doInJms sends the message with a temporary reply queue and waits
 * a bounded time for the answer. A JMSException is rethrown as CmsClientException, and a timeout
 * or a non-text reply yields an empty string rather than an error.
 */
package com.aldalia.cms.client.service;

import com.aldalia.cms.client.constants.ErrorConstants;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

public class ServiceProviderJMSImpl implements ServiceProvider {

	private static final Logger logger = Logger
			.getLogger(ServiceProviderJMSImpl.class.getName());
	/**
	 * Used to open a fresh connection on every request, so replacing it through setCf affects only
	 * later calls.
	 */
	private ConnectionFactory cf = null;

	/**
	 * Queue names are resolved with session.createQueue on each call, so the setters take effect
	 * on the next request.
	 */
	private String loadDest;
	private String searchDest;
	private String retrieveDest;

	public ServiceProviderJMSImpl(ConnectionFactory cf, String loadDest,
			String searchDest, String retrieveDest) {
		this.cf = cf;
		this.loadDest = loadDest;
		this.searchDest = searchDest;
		this.retrieveDest = retrieveDest;

	}

	@Override
	public String load(LoadRequest loadRequest) throws CmsClientException {
		return serviceRequest(loadRequest.toXmlString(), loadDest);
	}

	@Override
	public String search(SearchRequest searchRequest) throws CmsClientException {
		return serviceRequest(searchRequest.toXmlString(), searchDest);
	}

	@Override
	public String retrieve(RetrieveRequest retrieveRequest)
			throws CmsClientException {
		return serviceRequest(retrieveRequest.toXmlString(), retrieveDest);
	}

	// Helper method. Wraps the call JMS call in a try/catch
	private String serviceRequest(String request, String destination)
			throws CmsClientException {

		Connection connection = null;
		Session session = null;

		logger.log(Level.FINE, "Dropping message at:" + destination);

		String response = "";
		try {
			// Create new connection for this message.
			connection = JmsUtils.createConnection(cf);
			// Non-transacted with auto-acknowledge, so the send is delivered without a commit and
			// the reply is acknowledged as it is received.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			response = doInJms(session, destination, request);
		} catch (JMSException e) {
			logger.log(Level.SEVERE, "JMS Exception while servicing request:"
					+ e);
			CmsClientException ex = new CmsClientException(ErrorConstants.JMS_EXCEPTION_CODE,
					ErrorConstants.JMS_EXCEPTION_DESC + e);
			// Copying the JMS stack trace makes the thrown exception point at the JMS failure
			// site, while the description carries the original exception's text.
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		} finally {
			// The session is closed before its connection, and both are closed in finally so they
			// are released on failure as well. Either may still be null here if its creation
			// threw.
			JmsUtils.closeSession(session);
			JmsUtils.closeConnection(connection);
		}
		return response;
	}

	// Helper call operation, wrapped in the try/catch call
	private String doInJms(Session session, String destination, String request)
			throws JMSException {

		MessageConsumer consumer = null;
		MessageProducer producer = null;

		Message msg = null;
		String response = "";
		try {
			Destination requestDest = session.createQueue(destination);
			// The temporary queue is the reply address and exists only while this connection is
			// open, which serviceRequest closes once the call returns.
			Destination replyDest = session.createTemporaryQueue();
			consumer = session.createConsumer(replyDest);

			TextMessage textMessage = session.createTextMessage(request);
			// Set the JMSReplyTo using the newly created replyDest.
			textMessage.setJMSReplyTo(replyDest);

			producer = session.createProducer(requestDest);
			producer.send(textMessage);

			// Wait up to 60 seconds for the response.
			msg = consumer.receive(ServiceConstants.DEFAULT_REPLY_TIMEOUT);

			// A null result means no reply arrived within the timeout. The caller then gets ""
			// instead of an exception.
			if (msg == null) {
				logger.log(Level.SEVERE, "Timed out after waiting "
						+ ServiceConstants.DEFAULT_REPLY_TIMEOUT + " ms.");
			} else if (msg instanceof TextMessage) {
				response = ((TextMessage) msg).getText();
			} else {
				// Any non-text reply is logged and discarded, so this case also returns "".
				logger.warning("Unknown response message type:"
						+ msg.getClass().getName());
			}
		} finally {
			// Close everything that can be opened within this method.
			JmsUtils.closeMessageProducer(producer);
			JmsUtils.closeMessageConsumer(consumer);
		}

		return response;
	}

	public String getLoadDest() {
		return loadDest;
	}

	public void setLoadDest(String loadDest) {
		this.loadDest = loadDest;
	}

	public String getSearchDest() {
		return searchDest;
	}

	public void setSearchDest(String searchDest) {
		this.searchDest = searchDest;
	}

	public String getRetrieveDest() {
		return retrieveDest;
	}

	public void setRetrieveDest(String retrieveDest) {
		this.retrieveDest = retrieveDest;
	}

	public ConnectionFactory getCf() {
		return cf;
	}

	public void setCf(ConnectionFactory cf) {
		this.cf = cf;
	}

}
