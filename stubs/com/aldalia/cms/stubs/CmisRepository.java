package com.aldalia.cms.stubs;

import com.aldalia.cms.client.constants.ServiceConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.definitions.MutableDocumentTypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.Updatability;
import org.apache.chemistry.opencmis.inmemory.server.InMemoryServiceFactoryImpl;
import org.apache.chemistry.opencmis.inmemory.types.DefaultTypeSystemCreator;
import org.apache.chemistry.opencmis.inmemory.types.PropertyCreationHelper;
import org.apache.chemistry.opencmis.server.impl.CmisRepositoryContextListener;
import org.apache.chemistry.opencmis.server.impl.atompub.CmisAtomPubServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in for the content repository the back end stores into, which can't be had here: an
 * OpenCMIS InMemory repository with its default types, made versionable as load creates major
 * versions, ComplexType with a multi-valued string StringPropMV beside its other kinds, and the
 * /ECMLoadStageFolder that load files into. It is reached through a local-binding session, or
 * served over AtomPub by an embedded Jetty.
 */
public class CmisRepository {

	public static final String USER = "admin";
	public static final String PASSWORD = "admin";

	private static Map<String, String> repositoryParameters(String repositoryId) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("InMemoryServer.RepositoryId", repositoryId);
		parameters.put("InMemoryServer.TypesCreatorClass", VersionableTypes.class.getName());
		parameters.put(SessionParameter.USER, USER);
		parameters.put(SessionParameter.PASSWORD, PASSWORD);
		parameters.put(SessionParameter.REPOSITORY_ID, repositoryId);
		return parameters;
	}

	/** A new repository, in this JVM, with the stage folder. */
	public static Session localSession(String repositoryId) {
		Map<String, String> parameters = repositoryParameters(repositoryId);
		parameters.put(SessionParameter.BINDING_TYPE, BindingType.LOCAL.value());
		parameters.put(SessionParameter.LOCAL_FACTORY, InMemoryServiceFactoryImpl.class.getName());
		return withStageFolder(SessionFactoryImpl.newInstance().createSession(parameters));
	}

	/**
	 * Serves a new repository over AtomPub at http://localhost:port/inmemory/atom11 and answers a
	 * session on it.
	 */
	public static Session serveAtomPub(int port, String repositoryId) throws Exception {
		InMemoryServiceFactoryImpl factory = new InMemoryServiceFactoryImpl();
		factory.init(repositoryParameters(repositoryId));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/inmemory");
		context.setAttribute(CmisRepositoryContextListener.SERVICES_FACTORY, factory);
		ServletHolder servlet = new ServletHolder(new CmisAtomPubServlet());
		servlet.setInitParameter("cmisVersion", "1.1");
		context.addServlet(servlet, "/atom11/*");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();

		Map<String, String> parameters = repositoryParameters(repositoryId);
		parameters.put(SessionParameter.BINDING_TYPE, BindingType.ATOMPUB.value());
		parameters.put(SessionParameter.ATOMPUB_URL, atomPubUrl(port));
		return withStageFolder(SessionFactoryImpl.newInstance().createSession(parameters));
	}

	public static String atomPubUrl(int port) {
		return "http://localhost:" + port + "/inmemory/atom11";
	}

	/** The InMemory default types, every document type versionable, and StringPropMV in ComplexType. */
	public static class VersionableTypes extends DefaultTypeSystemCreator {
		@Override
		public List<TypeDefinition> createTypesList() {
			List<TypeDefinition> types = super.createTypesList();
			for (TypeDefinition type : types) {
				if (type instanceof MutableDocumentTypeDefinition) {
					((MutableDocumentTypeDefinition) type).setIsVersionable(true);
				}
				if (type.getId().equals(COMPLEX_TYPE)) {
					((MutableDocumentTypeDefinition) type).addPropertyDefinition(PropertyCreationHelper
							.createStringMultiDefinition("StringPropMV", "String multi-valued", Updatability.READWRITE));
				}
			}
			return types;
		}
	}

	private static Session withStageFolder(Session session) {
		Map<String, Object> properties = new HashMap<>();
		properties.put(PropertyIds.OBJECT_TYPE_ID, "cmis:folder");
		properties.put(PropertyIds.NAME, ServiceConstants.ECM_LOAD_STAGE_FOLDER.substring(1));
		session.getRootFolder().createFolder(properties);
		return session;
	}
}
