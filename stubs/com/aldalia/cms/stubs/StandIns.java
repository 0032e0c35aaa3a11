package com.aldalia.cms.stubs;

import com.aldalia.cms.client.constants.ServiceConstants;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.chemistry.opencmis.client.api.Session;

/**
 * Starts every stand-in for the hosts the library talks to: an embedded ActiveMQ broker, the
 * CoatCheck store, an InMemory CMIS repository served over AtomPub, and the back end answering the
 * JMS queues on that repository. Settings are system properties; the defaults are printed.
 */
public class StandIns {

	public static void main(String[] args) throws Exception {
		String brokerUrl = System.getProperty("broker.url", "tcp://localhost:61616");
		int coatCheckPort = Integer.getInteger("coatcheck.port", CoatCheckServer.DEFAULT_PORT);
		int cmisPort = Integer.getInteger("cmis.port", 8081);
		String repositoryId = System.getProperty("cmis.repository", "A1");
		String loadQueue = System.getProperty("queue.load", BackEnd.LOAD_QUEUE);
		String searchQueue = System.getProperty("queue.search", BackEnd.SEARCH_QUEUE);
		String retrieveQueue = System.getProperty("queue.retrieve", BackEnd.RETRIEVE_QUEUE);

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(brokerUrl);
		broker.start();
		CoatCheckServer.start(coatCheckPort);
		Session cmis = CmisRepository.serveAtomPub(cmisPort, repositoryId);
		String coatCheckHost = "localhost:" + coatCheckPort;
		new BackEnd(cmis, coatCheckHost,
				Integer.getInteger("coatcheck.threshold", ServiceConstants.DEFAULT_COATCHECK_SIZE))
				.listen(new ActiveMQConnectionFactory(brokerUrl), loadQueue, searchQueue, retrieveQueue);

		System.out.println("JMS broker:     " + brokerUrl);
		System.out.println("JMS queues:     " + loadQueue + ", " + searchQueue + ", " + retrieveQueue);
		System.out.println("CoatCheck host: " + coatCheckHost);
		System.out.println("CMIS AtomPub:   " + CmisRepository.atomPubUrl(cmisPort) + " repository "
				+ repositoryId + ", user " + CmisRepository.USER + ", password " + CmisRepository.PASSWORD);
	}
}
