/*
 * Helpers for JMS resources: one opens a connection from a factory and starts it, the others close
 * a connection, session, producer or consumer. Every close helper accepts null and logs a
 * JMSException at SEVERE instead of rethrowing it, so callers can run them one after another in
 * cleanup code without one failure stopping the rest. Connection open and close are logged at FINE
 * with the connect ID, but only when the connection is the jclient subtype.
 */
package com.aldalia.cms.client.service;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * The Class JmsUtils.
 */
public abstract class JmsUtils {

  /** The logger. */
  private static final Logger logger = Logger.getLogger(JmsUtils.class
      .getName());

  /**
   * Creates and starts the connection.
   *
   * @param cf the Connection Factory
   *
   * @return the connection
   *
   * @throws JMSException the jMS exception
   */
  public static Connection createConnection(ConnectionFactory cf)
      throws JMSException {
    Connection connection = cf.createConnection();
    try {
      connection.start();
    } catch (JMSException e) {
      // Without this close, a connection that failed to start would leak; the original exception
      // is then rethrown unchanged to the caller.
      closeConnection(connection);
      throw e;
    }
    // The level check runs first so the cast and ID lookup are skipped when FINE logging is off.
    if (logger.isLoggable(Level.FINE)) {
      if (connection instanceof progress.message.jclient.Connection) {
        String connectionID = ((progress.message.jclient.Connection) connection).getConnectID();
        logger.log(Level.FINE, "Creating new Connection:" + connectionID);
      }
    }
    return connection;
  }

  /**
   * Close connection.
   *
   * @param connection the connection
   */
  public static void closeConnection(Connection connection) {
    // A null connection is a no-op, so callers can pass a reference that was never assigned.
    if (connection != null) {
      try {
        if (logger.isLoggable(Level.FINE)) {
          if (connection instanceof progress.message.jclient.Connection) {
            String connectionID = ((progress.message.jclient.Connection) connection).getConnectID();
            logger.log(Level.FINE, "Closing Connection:" + connectionID);
          }
        }
        connection.close();
      } catch (JMSException e) {
        // The failure is logged and swallowed; the caller gets no signal that close failed.
        logger.log(Level.SEVERE, "Exception while closing Connection:" + e);
      }
    }
  }

  /**
   * Close session.
   *
   * @param session the session
   */
  public static void closeSession(Session session) {
    if (session != null) {
      try {
        session.close();
      } catch (JMSException e) {
        logger.log(Level.SEVERE, "Exception while closing Session:" + e);
      }
    }
  }

  /**
   * Close message producer.
   *
   * @param messageProducer the message producer
   */
  public static void closeMessageProducer(MessageProducer messageProducer) {
    if (messageProducer != null) {
      try {
        messageProducer.close();
      } catch (JMSException e) {
        logger.log(Level.SEVERE,
            "Exception while closing MessageProducer:" + e);
      }
    }
  }

  /**
   * Close message consumer.
   *
   * @param messageConsumer the message consumer
   */
  public static void closeMessageConsumer(MessageConsumer messageConsumer) {
    if (messageConsumer != null) {
      try {
        messageConsumer.close();
      } catch (JMSException e) {
        logger.log(Level.SEVERE,
            "Exception while closing MessageConsumer:" + e);
      }
    }
  }

}
