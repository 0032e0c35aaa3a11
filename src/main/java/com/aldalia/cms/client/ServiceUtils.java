/*
 * Converts raw reply XML into typed load, retrieve and search replies, and moves large file bodies
 * to and from a coat check service. Each parser marks the reply successful first and then lets
 * errorCheck clear the flag when the message info holds a non-empty error code. The two sizeCheck
 * overloads cover the outbound and inbound sides: one offloads a big load request before sending,
 * the other fills a retrieve reply's file from its coat check URI.
 */
package com.aldalia.cms.client;

import com.kemper.contentmgmt.ACORDDocument;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.ServiceReply;
import com.aldalia.cms.client.model.XmlBeansUtil;
import com.usg.coatcheck.client.CoatCheckClient;
import com.usg.coatcheck.exception.CoatCheckException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Logger;

import org.apache.commons.net.util.Base64;
import org.apache.xmlbeans.XmlException;

public class ServiceUtils {
	static final Logger logger = Logger.getLogger(ServiceUtils.class.getName());
	
	protected static LoadReply getLoadReply(String replyStr) throws XmlException{
		LoadReply reply;
		ACORDDocument replyDoc = ACORDDocument.Factory.parse(replyStr);
		logger.fine("Reply:\n"+replyDoc.xmlText(XmlBeansUtil.getXmlOptions()));
		// Parse errors surface as XmlException, which CMSClient turns into an invalid-response
		// reply.
		reply = new LoadReply(replyDoc.getACORD().getContentMgmtSvcRs().getLoadContentRs(), replyDoc.getACORD().getSignonRs(), replyDoc.getACORD().getContentMgmtSvcRs().getMsgRsInfo());
		reply.setSuccess(true);
		errorCheck(replyDoc,reply);
		return reply;
	}
	
	protected static RetrieveReply getRetrieveReply(String replyStr) throws XmlException{
		RetrieveReply reply;
		ACORDDocument replyDoc = ACORDDocument.Factory.parse(replyStr);
		logger.fine("Reply:\n"+replyDoc.xmlText(XmlBeansUtil.getXmlOptions()));
		reply = new RetrieveReply(replyDoc.getACORD().getContentMgmtSvcRs().getRetrieveContentRs(), replyDoc.getACORD().getSignonRs(), replyDoc.getACORD().getContentMgmtSvcRs().getMsgRsInfo());
		reply.setSuccess(true);
		errorCheck(replyDoc,reply);
		return reply;
		
	}
	
	protected static SearchReply getSearchReply(String replyStr) throws XmlException{
		SearchReply reply;
		ACORDDocument replyDoc = ACORDDocument.Factory.parse(replyStr);
		logger.fine("Reply:\n"+replyDoc.xmlText(XmlBeansUtil.getXmlOptions()));
		reply = new SearchReply(replyDoc.getACORD().getContentMgmtSvcRs().getSearchContentRs(), replyDoc.getACORD().getSignonRs(), replyDoc.getACORD().getContentMgmtSvcRs().getMsgRsInfo());
		reply.setSuccess(true);
		errorCheck(replyDoc,reply);
		return reply;
	}
	
	private static void errorCheck(ACORDDocument replyDoc, ServiceReply reply){
		// Presence alone is not enough: an error code element whose string value is empty still
		// counts as success.
		if (replyDoc.getACORD().getContentMgmtSvcRs().getMsgRsInfo().getMsgErrorCd()!=null && replyDoc.getACORD().getContentMgmtSvcRs().getMsgRsInfo().getMsgErrorCd().getStringValue().length() >0 )
			reply.setSuccess(false);
	}
	
	protected static void sizeCheck(RetrieveReply reply, String coatCheckHost) throws CoatCheckException{
		// A nil retrieve body or a blank URI means nothing is fetched and the parsed reply stays
		// as it is.
		if (!reply.getRetrieveContentRs().isNil() && reply.getCoatCheckURI()!=null && reply.getCoatCheckURI().length()>0){
			logger.fine("Retrieving content from CoatCheckService using url:"+reply.getCoatCheckURI());
			CoatCheckClient ccClient = new CoatCheckClient(coatCheckHost);
			// The checked-out stream is cast to ByteArrayOutputStream, read as bytes and stored as
			// a Base64 string in the file field.
			reply.setFile(Base64.encodeBase64String(((ByteArrayOutputStream)ccClient.checkOutItem(reply.getCoatCheckURI())).toByteArray()));
		 }
	}
	
	protected static void sizeCheck(LoadRequest request, String coatCheckHost,int coatCheckSize) throws CoatCheckException{
		//CoatCheck max size = 7M
		int ccSize = ServiceConstants.DEFAULT_COATCHECK_SIZE;
		InputStream in = null;
		boolean useCoatCheck = false;
		// No host means no offloading and no rewriting, so raw content stays as bytes in that
		// case.
		if (coatCheckHost==null || (coatCheckHost!=null && coatCheckHost.trim().length()==0) ) return;
		// Example: a configured size of 1000 below the default makes 1000 the threshold, while a
		// size above the default is ignored.
		if (coatCheckSize < ServiceConstants.DEFAULT_COATCHECK_SIZE) ccSize = coatCheckSize;
			
		// With only a file string present, the test uses the Base64 string length, not the decoded
		// size: a 1200-character string decodes to 900 bytes yet still exceeds a 1000 threshold
		// and is decoded for check-in.
		if (request.getContent()==null){
			//Base64 files are 3/4 size of the base64 string
			if (request.getFile().length() > ccSize){
				in = new ByteArrayInputStream(Base64.decodeBase64(request.getFile()));
				useCoatCheck=true;
			}
		}else if (request.getContent().length > ccSize){
			in = new ByteArrayInputStream(request.getContent());
			useCoatCheck =true;
		}else{
			//Update request, since we have the Bytes, but just store as a File
			request.setFile(Base64.encodeBase64String(request.getContent()));
			// Clearing the bytes leaves the file string as the only body form sent for small
			// content.
			request.setContent(null);
		}
		
		if (useCoatCheck){
			CoatCheckClient ccClient = new CoatCheckClient(coatCheckHost);
			// Uploads the stream and returns the URI that stands in for the body; a failure throws
			// CoatCheckException before the request is changed.
			String coatCheckURI = ccClient.checkInItem(in);
			// Content is cleared once offloaded; setting the URI also drops the file string.
			request.setContent(null);
			request.setCoatCheckURI(coatCheckURI);
		}
	}
}
