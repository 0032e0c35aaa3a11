/*
 * Static helpers that build and unpack the XMLBeans message trees exchanged with the content
 * management service. Callers usually create a sign-on block and a message-info block, build a
 * load, retrieve or search body, then pass all three to one of the createAcordDocument overloads.
 * The request overloads wrap the body in ContentMgmtSvcRq and the response overloads wrap it in
 * ContentMgmtSvcRs. The getters go the other way and flatten XMLBeans arrays into lists and maps
 * keyed by ServiceConstants. No state is kept between calls.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.ACORDDocument;
import com.kemper.contentmgmt.DomainDocument;
import com.kemper.contentmgmt.DomainQueryType;
import com.kemper.contentmgmt.ExtendedStatusType;
import com.kemper.contentmgmt.LoadContentRqType;
import com.kemper.contentmgmt.LoadContentRsType;
import com.kemper.contentmgmt.MetaDataType;
import com.kemper.contentmgmt.MsgRqInfoDocument;
import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.PropertyType;
import com.kemper.contentmgmt.ResultType;
import com.kemper.contentmgmt.RetrieveContentRqType;
import com.kemper.contentmgmt.RetrieveContentRsType;
import com.kemper.contentmgmt.SearchByDomainResponseDocument;
import com.kemper.contentmgmt.SearchContentRqType;
import com.kemper.contentmgmt.SearchContentRsType;
import com.kemper.contentmgmt.SignonRqType;
import com.kemper.contentmgmt.SignonRsType;
import com.aldalia.cms.client.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.xmlbeans.XmlOptions;

public class XmlBeansUtil {

	public static ACORDDocument createAcordDocument(LoadContentRqType loadContentRq,
			SignonRqType signOn, MsgRqInfoDocument.MsgRqInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		// The root ACORD element must be added before getACORD is used, because the chained calls
		// below need an existing root.
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRq().set(signOn);
		// This line creates ContentMgmtSvcRq while adding MsgRqInfo, and the next line's
		// getContentMgmtSvcRq relies on it, so the two lines cannot be swapped.
		acordDoc.getACORD().addNewContentMgmtSvcRq().addNewMsgRqInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRq().addNewLoadContentRq().set(loadContentRq);
		
		return acordDoc;
	}
	
	/**
	 * Same assembly as the load overload, but the body goes into a RetrieveContentRq element.
	 */
	public static ACORDDocument createAcordDocument(RetrieveContentRqType retrieveContentRq,
			SignonRqType signOn, MsgRqInfoDocument.MsgRqInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRq().set(signOn);
		acordDoc.getACORD().addNewContentMgmtSvcRq().addNewMsgRqInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRq().addNewRetrieveContentRq().set(retrieveContentRq);
		
		return acordDoc;
	}

	/**
	 * Same assembly, with the body placed under SearchContentRq.
	 */
	public static ACORDDocument createAcordDocument(SearchContentRqType searchContentRq,
			SignonRqType signOn, MsgRqInfoDocument.MsgRqInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRq().set(signOn);
		acordDoc.getACORD().addNewContentMgmtSvcRq().addNewMsgRqInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRq().addNewSearchContentRq().set(searchContentRq);
		
		return acordDoc;
	}

	
	/**
	 * Response counterpart: SignonRs plus ContentMgmtSvcRs, with MsgRsInfo added before the body
	 * so getContentMgmtSvcRs finds the service element.
	 */
	public static ACORDDocument createAcordDocument(LoadContentRsType loadContentRs,
			SignonRsType signOn, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRs().set(signOn);
		acordDoc.getACORD().addNewContentMgmtSvcRs().addNewMsgRsInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRs().addNewLoadContentRs().set(loadContentRs);
		
		return acordDoc;
	}
	
	
	/**
	 * Response envelope whose body is a RetrieveContentRs.
	 */
	public static ACORDDocument createAcordDocument(RetrieveContentRsType retrieveContentRs,
			SignonRsType signOn, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRs().set(signOn);
		acordDoc.getACORD().addNewContentMgmtSvcRs().addNewMsgRsInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRs().addNewRetrieveContentRs().set(retrieveContentRs);
		
		return acordDoc;
	}

	/**
	 * Response envelope whose body is a SearchContentRs.
	 */
	public static ACORDDocument createAcordDocument(SearchContentRsType searchContentRs,
			SignonRsType signOn, MsgRsInfoDocument.MsgRsInfo msgInfo) {
		
		ACORDDocument acordDoc = ACORDDocument.Factory.newInstance();
		acordDoc.addNewACORD();
		acordDoc.getACORD().addNewSignonRs().set(signOn);
		acordDoc.getACORD().addNewContentMgmtSvcRs().addNewMsgRsInfo().set(msgInfo);
		acordDoc.getACORD().getContentMgmtSvcRs().addNewSearchContentRs().set(searchContentRs);
		
		return acordDoc;
	}
	

	/**
	 * Pre-creates empty password, customer id, SPName, CustPswd and ClientApp elements so callers
	 * can fill them through getters without adding them first; the language preference and the
	 * current client date are set here.
	 */
	public static SignonRqType createSignRqType() {
		SignonRqType signOn = SignonRqType.Factory.newInstance();
		signOn.addNewSignonPswd().addNewCustId().addNewSPName();
		signOn.getSignonPswd().addNewCustPswd();
		signOn.addNewClientApp();
		signOn.setCustLangPref(ServiceConstants.DEFAULT_LANG_PREF_ENG);
		signOn.setClientDt(Calendar.getInstance());
		return signOn;
	}
	
	public static MsgRqInfoDocument.MsgRqInfo createMsgRqInfo(){
		MsgRqInfoDocument.MsgRqInfo msgInfo = MsgRqInfoDocument.MsgRqInfo.Factory.newInstance();
		// A random UUID gives each request its own RqUID, which createMsgRsInfo(errorCd,
		// errorDesc, request) later echoes back.
		msgInfo.setRqUID(UUID.randomUUID().toString());
		msgInfo.setTransactionRequestDt(Calendar.getInstance());
		return msgInfo;
	}
	
	/**
	 * ContentFile is added up front because removeFile and removeCoatCheckURI call getContentFile
	 * and need it to exist.
	 */
	public static LoadContentRqType createLoadContentRqType(){
		LoadContentRqType loadContentRq = LoadContentRqType.Factory.newInstance();
		loadContentRq.addNewContentFile();
		return loadContentRq;
	}
	

	public static MetaDataType createMetaData(Map<String, String> metaDataMap){
		MetaDataType metaDataType = MetaDataType.Factory.newInstance();
		// The array is sized to the map, so every entry fills one slot; an empty map yields an
		// empty property array. Element order follows the map's iteration order.
		PropertyType[] propTypeArray = new PropertyType[metaDataMap.size()];
		PropertyType propType; 
		int i = 0;
		
		// Example: {"type"="pdf", "owner"="x"} becomes two PropertyType elements, one per entry,
		// each carrying its key as name and its value as value.
		for(Map.Entry<String, String> entry : metaDataMap.entrySet()){
			propType = PropertyType.Factory.newInstance();
			propType.setName(entry.getKey());
			propType.setValue(entry.getValue());
			propTypeArray[i] = propType;
			i++;
		}
		
		metaDataType.setPropertyArray(propTypeArray);
		return metaDataType;
	}
	
	/**
	 * Fresh options on each call, set to use the default namespace and to indent when saving.
	 */
	public static XmlOptions getXmlOptions(){
		XmlOptions opts = new XmlOptions();
		opts.setUseDefaultNamespace();
		opts.setSavePrettyPrint();
		return opts;
	}

	public static Map<String, String> getMetaDataMap(PropertyType[] propTypeArray){
		Map<String, String> metaDataMap = new HashMap<String, String>();
		// Properties with the same name collapse into one key: the later value overwrites the
		// earlier one. Document order is not kept in the HashMap.
		for(PropertyType propType: propTypeArray){
			metaDataMap.put(propType.getName(), propType.getValue());
		}
		return metaDataMap;
	}


	public static void removeFile(LoadContentRqType loadContentRq) {
		// Checking isSetFile first leaves the element untouched when no File child exists;
		// ContentFile itself must be present.
		if(loadContentRq.getContentFile().isSetFile())
			loadContentRq.getContentFile().unsetFile();
	}	
	
	public static void removeCoatCheckURI(LoadContentRqType loadContentRq) {
		// Same guard as removeFile, for the CoatCheckURI child of ContentFile.
		if(loadContentRq.getContentFile().isSetCoatCheckURI())
			loadContentRq.getContentFile().unsetCoatCheckURI();
	}

	public static void removeCoatCheckURI(RetrieveContentRsType retrieveContentRs) {
		// Here the URI sits under RepoObject, which must exist on the response.
		if(retrieveContentRs.getRepoObject().isSetCoatCheckURI())
			retrieveContentRs.getRepoObject().unsetCoatCheckURI();
	}
	
	public static MsgRsInfoDocument.MsgRsInfo createMsgRsInfo(String errorCd, String errorDesc, ServiceRequest request){
		MsgRsInfoDocument.MsgRsInfo msgInfo = MsgRsInfoDocument.MsgRsInfo.Factory.newInstance();
		// The RqUID is copied from the incoming request so the response can be matched to it; the
		// code goes into MsgErrorCd.
		msgInfo.setRqUID(request.getMsgRequestDTO().getRqUID());
		msgInfo.addNewMsgErrorCd().setStringValue(errorCd);
		msgInfo.addNewMsgStatus().addNewMsgStatusDesc().setStringValue(errorDesc);
		return msgInfo;
	}
	
	/**
	 * Unlike the overload above, no RqUID is set and the code goes into MsgStatusCd rather than
	 * MsgErrorCd.
	 */
	public static MsgRsInfoDocument.MsgRsInfo createMsgRsInfo(String errorCd, String errorDesc){
		MsgRsInfoDocument.MsgRsInfo msgInfo = MsgRsInfoDocument.MsgRsInfo.Factory.newInstance();
		msgInfo.addNewMsgStatusCd().setStringValue(errorCd);
		msgInfo.addNewMsgStatus().addNewMsgStatusDesc().setStringValue(errorDesc);
		return msgInfo;
	}

	
	public static SignonRsType createSignOnRs(ServiceRequest request){
		SignonRsType signOnResponse = SignonRsType.Factory.newInstance();
		// Client date, client app and language are mirrored from the request's sign-on data; only
		// the server date is produced here, as the current time.
		signOnResponse.setClientDt(request.getSignOnDTO().getClientDt());
		signOnResponse.setClientApp(request.getSignOnDTO().getClientApp());
		signOnResponse.setServerDt(new Date());
		signOnResponse.setLanguage(request.getSignOnDTO().getCustLangPref());
		return signOnResponse;
	}
	
	

	public static boolean validateRequest(ServiceRequest request) {
		boolean valid = true;
		
		// The && short-circuits, so message-request validation runs only when sign-on validation
		// passes. Any failure here makes the result false.
		if (request.getSignOnDTO().validate() && request.getMsgRequestDTO().validate()) {
			// Only a LoadRequest gets the extra payload check; any other request type is valid
			// once the two checks above pass.
			if (request instanceof LoadRequest) {
				if (!((LoadRequest) request).getLoadRequest().validate()) {
					valid = false;
				}
			} 
		} else {
			valid = false;
		}
		return valid;
	}
	public static DomainDocument.Domain[] getDomainArray(List<String> domains) {
		
		// The array has one slot per list entry and keeps the list order; an empty list gives an
		// empty array.
		DomainDocument.Domain[] domainArray = new DomainDocument.Domain[domains.size()];
		DomainDocument.Domain domain;
		int i = 0;
		for (String sDomain : domains) {
			domain = DomainDocument.Domain.Factory.newInstance();
			domain.setStringValue(sDomain);
			domainArray[i] = domain;
			i++;
		}
		return domainArray;
	}
	
	     
	public static void createDomainQuery(SearchContentRqType searchContent, String domain, String expression, String maxResults) {
		
		// A new DomainQuery is appended on each call, so repeated calls build up several queries.
		// SearchByDomainQuery must already exist, as createSearchContentRqDomainQuery makes it.
		DomainQueryType domainQuery = searchContent.getSearchByDomainQuery().addNewDomainQuery();
		setDomainQuery(domainQuery, domain, expression, maxResults);
		
	}
	
	public static DomainQueryType setDomainQuery(DomainQueryType domainQuery, String domain, String expression, String maxResults) {
		
		// addNewDomain appends a Domain child rather than replacing one, so this is meant to be
		// called once per query. The passed object is returned for chaining.
		domainQuery.addNewDomain().setStringValue(domain);
		domainQuery.setExpression(expression);
		domainQuery.setMaxResults(maxResults);
		return domainQuery;
	}

	public static List<Map<String, String>> getDomainQueryList(SearchContentRqType searchContent) {

		List<Map<String, String>> domainQueryList = new ArrayList<Map<String, String>>();
		
		// One map per DomainQuery, in document order, each holding the domain, expression and
		// max-results entries.
		for(DomainQueryType domainQuery : searchContent.getSearchByDomainQuery().getDomainQueryArray()) {
			Map<String,String> domainQueryMap = new HashMap<String, String>();
			domainQueryMap.put(ServiceConstants.KEY_DOMAIN, domainQuery.getDomain().getStringValue());
			domainQueryMap.put(ServiceConstants.KEY_SEARCH_EXPRESSION, domainQuery.getExpression());
			domainQueryMap.put(ServiceConstants.KEY_MAX_RESULTS, domainQuery.getMaxResults());
			domainQueryList.add(domainQueryMap);
		}
		
		return domainQueryList;
	}
	
	public static Map<String, String> getDomainQuery(SearchContentRqType searchContent, String domain) {

		Map<String, String> domainQueryMap = new HashMap<String, String>();
		
		for(DomainQueryType domainQuery : searchContent.getSearchByDomainQuery().getDomainQueryArray()) {
			// Only the first query whose domain equals the argument is copied, thanks to the
			// break. If none matches, the returned map is empty; a null argument never matches.
			if (domainQuery.getDomain().getStringValue().equals(domain)) {
				domainQueryMap.put(ServiceConstants.KEY_DOMAIN, domainQuery.getDomain().getStringValue());
				domainQueryMap.put(ServiceConstants.KEY_SEARCH_EXPRESSION, domainQuery.getExpression());
				domainQueryMap.put(ServiceConstants.KEY_MAX_RESULTS, domainQuery.getMaxResults());
				break;
			}
		}
		
		return domainQueryMap;
	}
	
	public static List<Map<String, String>> getDomainQueryList(SearchContentRqType searchContent, String domain) {

		List<Map<String, String>> domainQueryList = new ArrayList<Map<String, String>>();
		Map<String,String> domainQueryMap = null;
		
		for(DomainQueryType domainQuery : searchContent.getSearchByDomainQuery().getDomainQueryArray()) {
			// Unlike getDomainQuery, every matching query is collected, so a domain queried twice
			// yields two maps; no match gives an empty list.
			if (domainQuery.getDomain().getStringValue().equals(domain)) {
				domainQueryMap = new HashMap<String, String>();
				domainQueryMap.put(ServiceConstants.KEY_DOMAIN, domainQuery.getDomain().getStringValue());
				domainQueryMap.put(ServiceConstants.KEY_SEARCH_EXPRESSION, domainQuery.getExpression());
				domainQueryMap.put(ServiceConstants.KEY_MAX_RESULTS, domainQuery.getMaxResults());
				domainQueryList.add(domainQueryMap);
			}
		}
		
		return domainQueryList;
	}
	
	public static List<String> getDomainArrayStr(DomainDocument.Domain[] domains) {

		List<String> domainList = new ArrayList<String>();
		
		// Inverse of getDomainArray: each Domain element becomes its string value, in array order.
		for(DomainDocument.Domain domain : domains) {
			domainList.add(domain.getStringValue());
		}
		
		return domainList;
	}
	
	
	
	public static SearchContentRqType createSearchContentRq() {
		SearchContentRqType searchContent = SearchContentRqType.Factory.newInstance();
		// Builds the plain domain search form: an empty Domains container for callers to fill,
		// with the default result limit set on SearchByDomain.
		searchContent.addNewSearchByDomain().addNewDomains();
		searchContent.getSearchByDomain().setMaxResults(ServiceConstants.DEFAULT_MAX_RESULTS);
		return searchContent;
	}

	
	public static SearchContentRqType createSearchContentRqDomainQuery() {
		SearchContentRqType searchContent = SearchContentRqType.Factory.newInstance();
		// The domain-query search form only creates the SearchByDomainQuery container;
		// createDomainQuery adds queries to it later.
		searchContent.addNewSearchByDomainQuery();
		return searchContent;
	}
	
	public static List<String> getDomains(ResultType[] results){
		List<String> domains = new ArrayList<String>();
		// One string per result, in array order; results sharing a domain give repeated strings.
		for(ResultType result : results){
			domains.add(result.getDomain().getStringValue());
		}
		return domains;
	}
	
	public static Map<String, List<DomainResponse>> getResponses(SearchContentRsType searchContent){
		// Keys are domain names. If two results name the same domain, the later result's list
		// replaces the earlier one.
		Map<String, List<DomainResponse>> responseMap = new HashMap<String, List<DomainResponse>>(searchContent.getResultArray().length);
		List<DomainResponse> domainResponseList = null;
		DomainResponse response =null;
		for (ResultType result : searchContent.getResultArray()) {
			domainResponseList = new ArrayList<DomainResponse>(result.getSearchByDomainResponseArray().length);
			for(SearchByDomainResponseDocument.SearchByDomainResponse domainResponse : result.getSearchByDomainResponseArray()){
				response = new DomainResponse();
				response.setItemCategory(domainResponse.getItemCategory());
				response.setItemID(domainResponse.getItemID());
				// Each hit's metadata is flattened through getMetaDataMap, so every
				// SearchByDomainResponse must carry a MetaData element.
				response.setMetaDataMap(XmlBeansUtil.getMetaDataMap(domainResponse.getMetaData().getPropertyArray()));
				domainResponseList.add(response);
			}
			responseMap.put(result.getDomain().getStringValue(), domainResponseList);
		}
		return responseMap;
	}
	
	public static List<Map<String, String>> getExtStatusList(ExtendedStatusType[] statusTypeList){
		List<Map<String, String>> statusList = new ArrayList<Map<String,String>>(statusTypeList.length);
		Map<String, String> statusMap = null;
		for(ExtendedStatusType statusType : statusTypeList){
			// Each extended status becomes a two-entry map of code and description; the list keeps
			// the array's order.
			statusMap = new HashMap<String, String>(2);
			statusMap.put(ServiceConstants.KEY_STATUS_CD, statusType.getExtendedStatusCd().getStringValue());
			statusMap.put(ServiceConstants.KEY_STATUS_DESC, statusType.getExtendedStatusDesc().getStringValue());
			statusList.add(statusMap);
		}
		return statusList;
	}

}
