package progress.message.jclient;

/**
 * Stand-in for the JMS provider's connection type, which no registry serves. JmsUtils only tests
 * for it and reads its connect id for logging; the broker used here (ActiveMQ) never returns it.
 */
public interface Connection extends javax.jms.Connection {

	String getConnectID();
}
