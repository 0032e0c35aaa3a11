package com.aldalia.cms.client.util;

import com.kemper.contentmgmt.DomainQueryType;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.ServiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.FileCopyUtils;

/**
 * <p>
 * Request Utilities to help construct various Service Requests.
 * </p>
 * 
 */
public class RequestUtils {

	/**
	 * <p>
	 * Customer Details
	 * </p>
	 * 
	 * <p>
	 * Customer Details helper method with CMS Content Security Encryption Type
	 * specification to NONE.
	 * </p>
	 * 
	 * @param request
	 * @param custName
	 * @param custLoginID
	 * @param custPassword
	 */
	public static void addCustDetails(ServiceRequest request, String custName,
			String custLoginID, String custPassword) {
		// "NONE" is the encryption type passed when the caller gives none.
		addCustDetails(request, custName, custLoginID, custPassword,
				ServiceConstants.DEFAULT_PASS_ENCRYPTION_TYPE);
	}

	/**
	 * <p>
	 * Customer Details
	 * </p>
	 * 
	 * <p>
	 * Customer Details helper method with CMS Content Security Encryption
	 * Type specification.
	 * </p>
	 * 
	 * 
	 * @param request
	 * @param custName
	 * @param custLoginId
	 * @param custPassword
	 * @param encryption
	 */
	public static void addCustDetails(ServiceRequest request, String custName,
			String custLoginId, String custPassword, String encryption) {
		// Plain setters with no checks; null values are stored as given.
		request.setCustName(custName);
		request.setCustLoginID(custLoginId);
		request.setCustPassword(custPassword);
		request.setEncryptionType(encryption);

	}

	/**
	 * <p>
	 * Client Details helper method with initial client version setup to 1.
	 * </p>
	 * 
	 * @param request
	 * @param clientOrg
	 * @param clientName
	 */
	public static void addClientDetails(ServiceRequest request,
			String clientOrg, String clientName) {
		// The client version defaults to the string "1".
		addClientDetails(request, clientOrg, clientName, ServiceConstants.DEFAULT_CLIENT_APP_VERSION);
	}

	/**
	 * <p>
	 * Client Details helper method.
	 * </p>
	 * 
	 * @param request
	 * @param clientOrg
	 * @param clientName
	 * @param version
	 */
	public static void addClientDetails(ServiceRequest request,
			String clientOrg, String clientName, String version) {
		request.setClientOrg(clientOrg);
		request.setClientName(clientName);
		request.setClientVersion(version);
	}

	/**
	 * <p>
	 * Content Details helper method. Sets the Item Category and Meta data for
	 * the document.
	 * </p>
	 * 
	 * @param request
	 * @param itemCategory
	 * @param metaDataMap
	 */
	public static void addContentDetails(LoadRequest request,
			String itemCategory, Map<String, String> metaDataMap) {
		request.setItemCategory(itemCategory);
		request.setMetaDataMap(metaDataMap);
	}

	/**
	 * <p>
	 * File Details helper method. Sets up the file details for CMS Content
	 * repository loading.
	 * </p>
	 * 
	 * @param request
	 * @param fileName
	 * @param fileContent
	 */
	public static void addFileDetails(LoadRequest request, String fileName,
			byte[] fileContent) {
		request.setFileName(fileName);
		request.setContent(fileContent);
	}

	/**
	 * <p>
	 * File Details helper method. Sets up the file details for CMS Content
	 * repository loading.
	 * </p>
	 * 
	 * @param request
	 * @param fileName
	 * @param file
	 * @throws IOException
	 */
	public static void addFileDetails(LoadRequest request, String fileName,
			File file) throws IOException {
		request.setFileName(fileName);
		// Reads the whole file into memory, so very large files increase heap use accordingly; an
		// IOException leaves the file name set but the content unchanged.
		request.setContent(FileCopyUtils.copyToByteArray(file));
	}

	/**
	 * <p>
	 * Domain Names helper method.
	 * </p>
	 * 
	 * @param domains
	 * @return list of the given domain names
	 */
	public static List<String> createDomains(String... domains) {

		List<String> domainList = new ArrayList<String>();
		for (String domain : domains) {
			domainList.add(domain);
		}

		return domainList;

	}

	/**
	 * <p>
	 * Domain Query Types helper method.
	 * </p>
	 * 
	 * @param domains
	 * @return one domain query per given domain
	 */
	public static DomainQueryType[] createDomainQueries(String... domains) {
		// The array length equals the number of domains, so an empty call returns an empty array.
		DomainQueryType[] domainQueries = new DomainQueryType[domains.length];
		int i = 0;
		for (String domain : domains) {
			domainQueries[i] = DomainQueryType.Factory.newInstance();
			// The domain element must be added before getDomain, which is then called on the new
			// element.
			domainQueries[i].addNewDomain();
			domainQueries[i].getDomain().setStringValue(domain);
			i++;
		}
		return domainQueries;
	}

	/**
	 * <p>
	 * Search expression helper method. Sets the default record limit to 200.
	 * </p>
	 * 
	 * @param request
	 * @param domains
	 * @param searchExpression
	 */
	public static void addSearchDetails(SearchRequest request,
			List<String> domains, String searchExpression) {
		// The result limit is passed as the string "200", not parsed here; a non-numeric
		// maxResults is not checked.
		addSearchDetails(request, domains, searchExpression, ServiceConstants.DEFAULT_MAX_RESULTS);
	}

	/**
	 * <p>
	 * Search expression helper method.
	 * </p>
	 * 
	 * @param request
	 * @param domains
	 * @param searchExpression
	 * @param maxResults
	 */
	public static void addSearchDetails(SearchRequest request,
			List<String> domains, String searchExpression, String maxResults) {
		// The list is stored as given, so later changes by the caller may show in the request.
		request.setDomains(domains);
		request.setSearchExpression(searchExpression);
		request.setMaxResults(maxResults);
	}

	/**
	 * 
	 * <p>
	 * Search expression helper method. Sets up the searchQuery on a single
	 * domain.
	 * </p>
	 * 
	 * <p>
	 * Search expression defaults to return only 200 records, if more results
	 * are expected, use the function with the maxResults parameter.
	 * </p>
	 * 
	 * @param request
	 * @param domain
	 * @param searchExpression
	 */
	public static void addSearchDetails(SearchRequest request, String domain,
			String searchExpression) {
		addSearchDetails(request, domain, searchExpression, ServiceConstants.DEFAULT_MAX_RESULTS);
	}

	/**
	 * 
	 * <p>
	 * Search expression helper method. Sets up the searchQuery on a single
	 * domain.
	 * </p>
	 * 
	 * @param request
	 * @param domain
	 * @param searchExpression
	 * @param maxResults
	 */
	public static void addSearchDetails(SearchRequest request, String domain,
			String searchExpression, String maxResults) {
		// Unlike the list variant, this builds a domain query on the request instead of setting
		// the domains and expression fields.
		request.createDomainQuery(domain, searchExpression, maxResults);

	}
}
