/*
 * Implements the content operations against a CMIS repository through the OpenCMIS session passed
 * to the constructor. load turns the request's string metadata into typed values using the item
 * type's property definitions, creates a major-version document in the staging folder and replies
 * with its id. retrieve reads a document's stream into memory and returns it Base64-encoded with
 * its item type and MIME type, and search always throws. Exceptions in load and retrieve become
 * XML replies carrying a status code, and each of these calls ends with one summary log line at
 * WARNING.
 */
package com.aldalia.cms.client.service;

import com.kemper.contentmgmt.LoadContentRsType;
import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.RetrieveContentRsType;
import com.kemper.contentmgmt.SignonRsType;
import com.aldalia.cms.client.constants.ErrorConstants;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.XmlBeansUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.client.api.ObjectType;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.enums.Cardinality;
import org.apache.chemistry.opencmis.commons.enums.PropertyType;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisBaseException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.commons.net.util.Base64;

public class ServiceProviderCMISImpl implements ServiceProvider {

	private static final Logger logger = Logger
			.getLogger(ServiceProviderJMSImpl.class.getName());

	/**
	 * Per-instance lookup that maps a file name's extension to a MIME type.
	 */
	private MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();

	private Session session = null;

	/**
	 * Static, so it is shared by every instance and thread; keyed by item category. No code here
	 * removes entries, so a type definition is read from the repository once per category. Two
	 * threads that miss at the same time may both fetch it and put it.
	 */
	private static Map<String, Map<String, PropertyDefinition<?>>> docClassPropertiesCache = new ConcurrentHashMap<String, Map<String, PropertyDefinition<?>>>();

	/**
	 * Every repository call in this class goes through this session.
	 */
	public ServiceProviderCMISImpl(Session session) {
		this.session = session;
	}

	@Override
	public String load(LoadRequest loadRequest) throws CmsClientException {
		Map<String, PropertyDefinition<?>> propDefinitions = null;
		LoadContentRsType loadContentRsType = null;
		Map<String, String> metadataMap = null;
		ContentStream contentStream = null;
		StringBuilder newFilename = null;
		InputStream inputStream = null;
		ObjectType docClassType = null;
		ObjectId documentId = null;
		LoadReply reply = null;
		String docClass = null;
		String response = null;
		boolean success = false;
		int contentSize = 0;
		long start = 0;
		boolean addOffset = false;
		try {
			// Taken first so the summary log's Time covers the whole call, including failures.
			start = System.currentTimeMillis();
			loadContentRsType = LoadContentRsType.Factory.newInstance();
			String filename = loadRequest.getFileName();
			newFilename = new StringBuilder(filename);
			// Only the extension is lower-cased for the MIME lookup. Example: "Report.PDF" has its
			// last dot at index 6, giving "Report" plus ".pdf". A name without a dot is used as
			// is.
			if (filename.lastIndexOf(".") != -1
					&& filename.substring(filename.lastIndexOf("."),
							filename.length()) != null) {
				newFilename = new StringBuilder(filename.substring(0,
						filename.lastIndexOf(".")));
				newFilename
						.append(filename.substring(filename.lastIndexOf("."),
								filename.length()).toLowerCase());
			}
			metadataMap = loadRequest.getMetaDataMap();
			docClass = loadRequest.getItemCategory();

			// ConcurrentHashMap rejects a null key, so a request without an item category throws a
			// NullPointerException here and ends in the UNKNOWN_CODE reply.
			if (docClassPropertiesCache.containsKey(docClass)) {
				propDefinitions = docClassPropertiesCache.get(docClass);
			} else {
				// A category the repository does not know throws CmisObjectNotFoundException,
				// which produces the MISSING_ITEM_CODE reply.
				docClassType = session.getTypeDefinition(docClass);
				propDefinitions = docClassType.getPropertyDefinitions();
				docClassPropertiesCache.put(docClass, propDefinitions);
				logger.warning("action=updated, cache=docClass::itemTypeProperties, key="
						+ docClass + ", value=" + propDefinitions);
			}

			// A missing staging path also throws CmisObjectNotFoundException and goes to the same
			// branch that logs a missing item type.
			CmisObject objectByPath = session
					.getObjectByPath(ServiceConstants.ECM_LOAD_STAGE_FOLDER);

			// to convert content to InputStream
			if (loadRequest.getContent() != null) {
				// With no content, inputStream stays null and the available() call below throws,
				// which the general catch reports as UNKNOWN_CODE.
				inputStream = new ByteArrayInputStream(loadRequest.getContent());
			}
			// The repository id is upper-cased before the prefix test; the flag only changes how
			// DATETIME metadata is converted.
			if (session.getRepositoryInfo().getId().toUpperCase()
					.startsWith(ServiceConstants.VIKING_REPO)) {
				addOffset = true;
			}

			// The type id and name are put after conversion, so they override any metadata entries
			// with the same keys. The name is the original filename, not the lower-cased copy.
			Map<String, Object> modifiedMetadataMap = convertDataTypes(
					metadataMap, propDefinitions, addOffset);
			modifiedMetadataMap.put(PropertyIds.OBJECT_TYPE_ID, docClass);
			modifiedMetadataMap.put(PropertyIds.NAME, filename);

			// On a ByteArrayInputStream that has not been read, available() is the full content
			// length.
			contentSize = inputStream.available();
			contentStream = session.getObjectFactory().createContentStream(
					filename,
					inputStream.available(),
					mimeTypesMap.getContentType(newFilename.toString()),
					inputStream);

			// The object found at the staging path becomes the parent folder of the new document.
			documentId = session.createDocument(modifiedMetadataMap,
					objectByPath, contentStream,
					VersioningState.MAJOR);

			// success is set only after every step above has passed, so the summary log shows
			// false when any of them threw.
			MsgRsInfoDocument.MsgRsInfo msgRsInfo = XmlBeansUtil.createMsgRsInfo(
					ServiceConstants.SUCCESS_CODE, ServiceConstants.SUCCESS_DESC);
			msgRsInfo.setTransactionResponseDt(Calendar.getInstance());
			SignonRsType signonRsType = XmlBeansUtil.createSignOnRs(loadRequest);
			loadContentRsType.setContentID(documentId.getId());
			reply = new LoadReply(loadContentRsType, signonRsType, msgRsInfo);
			success = true;

		} catch (CmisObjectNotFoundException e) {
			// The reply text is the repository error trimmed by getResponseErrorMessage; the full
			// text goes only to the log.
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.MISSING_ITEM_CODE,
							getResponseErrorMessage(e), loadRequest));
			logger.log(
					Level.SEVERE,
					new StringBuilder().append("No Item Type [")
							.append(docClass)
							.append("]  found on the repository \n")
							.append("[REASON]")
							.append(getCompleteErrorMessage(e)).toString());
			e.printStackTrace();

		} catch (CmisBaseException e) {
			// Any other CMIS failure, such as one raised by createDocument, is reported with
			// VENICEBRIDGE_EXCEPTION_CODE.
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.VENICEBRIDGE_EXCEPTION_CODE,
							getResponseErrorMessage(e), loadRequest));
			logger.severe("Failure in load...\n[REASON]"
					+ getCompleteErrorMessage(e));
			e.printStackTrace();
		} catch (Exception e) {
			// Catches non-CMIS failures, including a NumberFormatException from convertDataTypes
			// and the null-key and null-content cases above.
			reply = new LoadReply(XmlBeansUtil.createSignOnRs(loadRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.UNKNOWN_CODE,
							getResponseErrorMessage(e), loadRequest));
			logger.severe("Failure executing load...\n[REASON]"
					+ getCompleteErrorMessage(e));
			e.printStackTrace();

		} finally {
			// The stream is closed on every path; a close failure is logged and does not change
			// the reply.
			contentStream = null;
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.severe("Exception while closing the inputstream...."
							+ e.getMessage());
					e.printStackTrace();
				}
			}
		}
		// Written on every path; ContentID is null when no document was created.
		logger.log(Level.WARNING,
				new StringBuilder().append("UID=")
						.append(loadRequest.getUUID()).append(",")
						.append("Success=").append(success).append(",")
						.append("Operation=Load,").append("AppName=")
						.append(loadRequest.getClientName()).append(",")
						.append("Time=")
						.append(System.currentTimeMillis() - start).append(",")
						.append("Size=").append(contentSize).append(",")
						.append("FolderName=")
						.append(loadRequest.getItemCategory()).append(",")
						.append("ContentID=").append(documentId).toString());

		if (reply != null) {
			response = reply.toXmlString();
		}
		return response;
	}

	@Override
	public String retrieve(RetrieveRequest retrieveRequest)
			throws CmsClientException {
		// The whole content is held in memory before encoding.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		RetrieveContentRsType retrieveContentRsType = null;
		ContentStream documentContent = null;
		InputStream contentStream = null;
		RetrieveReply reply = null;
		String contentId = null;
		Document document = null;
		String response = null;
		int contentSize = 0;
		long start = 0;
		try {
			start = System.currentTimeMillis();
			retrieveContentRsType = RetrieveContentRsType.Factory.newInstance();
			contentId = retrieveRequest.getContentID();
			// An object that is not a Document fails the cast inside retrieveCmisDocument and ends
			// in the UNKNOWN_CODE reply.
			document = retrieveCmisDocument(session, contentId);
			// Both the document and its content stream must be non-null; documentContent is
			// assigned inside the test.
			if (document != null && (documentContent = document.getContentStream()) != null) {
				contentStream = documentContent.getStream();
				// Size is taken from available() before reading, not from the number of bytes
				// copied.
				contentSize = contentStream.available();
				byte[] buf = new byte[4096];
				int len = -1;

				// Copies in 4096-byte chunks until read returns -1.
				while ((len = contentStream.read(buf)) != -1) {
					outStream.write(buf, 0, len);
				}
				// The repo object must be created before the getRepoObject() calls below.
				retrieveContentRsType.addNewRepoObject();
				retrieveContentRsType.getRepoObject().setFile(
						Base64.encodeBase64String(outStream.toByteArray()));
				retrieveContentRsType.getRepoObject().setItemID(contentId);
				retrieveContentRsType.getRepoObject().setItemType(
						document.getPropertyValue(PropertyIds.OBJECT_TYPE_ID));
				retrieveContentRsType.getRepoObject().setMimeType(
						document.getPropertyValue(PropertyIds.CONTENT_STREAM_MIME_TYPE));
				MsgRsInfoDocument.MsgRsInfo msgRsInfo = XmlBeansUtil
						.createMsgRsInfo(ServiceConstants.SUCCESS_CODE, ServiceConstants.SUCCESS_DESC);
				SignonRsType signonRsType = XmlBeansUtil
						.createSignOnRs(retrieveRequest);
				reply = new RetrieveReply(retrieveContentRsType, signonRsType,
						msgRsInfo);
			} else {
				// A document without content gives MISSING_ITEM_CODE with the requested id and an
				// empty file.
				reply = new RetrieveReply(newRetrieveContentRs(),
						XmlBeansUtil.createSignOnRs(retrieveRequest),
						XmlBeansUtil.createMsgRsInfo(ServiceConstants.MISSING_ITEM_CODE,
								ServiceConstants.DOCUMENT_STREAM_NOT_FOUND_DESC, retrieveRequest));
				reply.getRetrieveContentRs().getRepoObject().setItemID(
						contentId);
				reply.getRetrieveContentRs().getRepoObject().setFile("");
				logger.log(Level.SEVERE,
						"No contentstream found for the document with contentID ["
								+ contentId + "]");
			}

		} catch (CmisObjectNotFoundException e) {
			// Not-found uses the fixed INVALID_CONTENT_DESC text, not the repository's message.
			reply = new RetrieveReply(newRetrieveContentRs(),
					XmlBeansUtil.createSignOnRs(retrieveRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.INVALID_CONTENT_CODE,
							ServiceConstants.INVALID_CONTENT_DESC, retrieveRequest));
			reply.setFile("");
			logger.log(
					Level.SEVERE,
					"No Item was not found in repository for contentID ["
							+ contentId + "]" + getCompleteErrorMessage(e));

			e.printStackTrace();

		} catch (CmisBaseException e) {
			// Other CMIS failures carry the trimmed repository message.
			reply = new RetrieveReply(newRetrieveContentRs(),
					XmlBeansUtil.createSignOnRs(retrieveRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.VENICEBRIDGE_EXCEPTION_CODE,
							getResponseErrorMessage(e), retrieveRequest));
			reply.setFile("");
			logger.log(Level.SEVERE, new StringBuilder()
					.append("Failure in retrieve...\nfor contentID [")
					.append(contentId).append("]").append("[REASON]")
					.append(getCompleteErrorMessage(e)).toString());

			e.printStackTrace();
		} catch (Exception e) {
			// Covers non-CMIS failures such as the cast failure and IO errors while reading.
			reply = new RetrieveReply(newRetrieveContentRs(),
					XmlBeansUtil.createSignOnRs(retrieveRequest),
					XmlBeansUtil.createMsgRsInfo(ServiceConstants.UNKNOWN_CODE,
							getResponseErrorMessage(e), retrieveRequest));
			reply.setFile("");
			logger.severe(new StringBuilder()
					.append("Failure executing retrieve...\nfor contentID [")
					.append(contentId).append("]").append("[REASON]")
					.append(getCompleteErrorMessage(e)).toString());
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path; close failures are printed and ignored.
			if (contentStream != null) {
				try {
					contentStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Success is written as true on every path; only the reply's status code tells failures
		// apart.
		logger.log(Level.WARNING,
				new StringBuilder().append("UID=")
						.append(retrieveRequest.getUUID()).append(",")
						.append("Success=true").append(",")
						.append("Operation=Retrieve,").append("AppName=")
						.append(retrieveRequest.getClientName()).append(",")
						.append("Time=")
						.append(System.currentTimeMillis() - start).append(",")
						.append("Size=").append(contentSize).append(",")
						.append("ContentID=").append(contentId).toString());

		if (reply != null) {
			response = reply.toXmlString();
		}
		return response;
	}

	/**
	 * An empty reply payload, for the error replies that carry an item id and an empty file.
	 */
	private static RetrieveContentRsType newRetrieveContentRs() {
		// The repo object is added so that error paths can call getRepoObject() right away.
		RetrieveContentRsType retrieveContentRs = RetrieveContentRsType.Factory.newInstance();
		retrieveContentRs.addNewRepoObject();
		return retrieveContentRs;
	}

	private Document retrieveCmisDocument(Session session,
			String objectId) {
		return (Document) session.getObject(objectId);
	}

	@Override
	public String search(SearchRequest searchRequest) throws CmsClientException {
		// Always throws, whatever the request.
		throw new CmsClientException(ErrorConstants.NOT_IMPLEMENTED_CODE,
				"CMIS Implementation: Feature NOT implemented yet.");
	}

	/**
	 * Converts each metadata string to the Java type its property definition asks for: String or
	 * List<String>, Date or List<Date>, Integer, BigDecimal, Boolean.
	 */
	private Map<String, Object> convertDataTypes(
			Map<String, String> metaDataMap,
			Map<String, PropertyDefinition<?>> propDefinitions,
			boolean addOffset) {
		Map<String, Object> modifiedMetaData = new HashMap<>();
		for (String mapKey : metaDataMap.keySet()) {
			PropertyDefinition<?> propDef = propDefinitions.get(mapKey);

			// Keys without a property definition, and null or blank values, are dropped without
			// any error.
			if ((propDef != null) && (metaDataMap.get(mapKey) != null)
					&& (metaDataMap.get(mapKey).trim().length() > 0)) {
				// The raw string is put first, so property types not handled below are sent as
				// strings.
				modifiedMetaData.put(mapKey, metaDataMap.get(mapKey));
				if (propDef.getPropertyType().equals(PropertyType.STRING)) {
					if (propDef.getCardinality().equals(Cardinality.SINGLE)) {
						modifiedMetaData.put(mapKey, metaDataMap.get(mapKey));
					} else if (propDef.getCardinality()
							.equals(Cardinality.MULTI)) {
						modifiedMetaData.put(
								mapKey,
								convertStringToList(metaDataMap.get(mapKey),
										ServiceConstants.MULTI_VALUE_DELIMITER));
					}
				} else if (propDef.getPropertyType().equals(
						PropertyType.DATETIME)) {
					if (propDef.getCardinality().equals(Cardinality.SINGLE)) {
						modifiedMetaData.put(
								mapKey,
								convertStringToDate(metaDataMap.get(mapKey),
										ServiceConstants.P8_DATE_MASKS,
										addOffset));
					} else if (propDef.getCardinality()
							.equals(Cardinality.MULTI)) {
						modifiedMetaData.put(
								mapKey,
								convertDatesToList(metaDataMap.get(mapKey),
										ServiceConstants.MULTI_VALUE_DELIMITER, addOffset));
					}
				} else if (propDef.getPropertyType().equals(
						PropertyType.INTEGER)) {
					// The value is not trimmed, so " 12" throws NumberFormatException, which
					// aborts the whole load.
					modifiedMetaData.put(mapKey,
							Integer.parseInt(metaDataMap.get(mapKey)));

				} else if (propDef.getPropertyType().equals(
						PropertyType.DECIMAL)) {
					modifiedMetaData.put(mapKey,
							new BigDecimal(metaDataMap.get(mapKey)));

				} else if (propDef.getPropertyType().equals(
						PropertyType.BOOLEAN)) {
					// Any text other than "true", in any case, becomes false.
					modifiedMetaData.put(mapKey,
							Boolean.parseBoolean(metaDataMap.get(mapKey)));

				}
			}

		}

		return modifiedMetaData;
	}

	/**
	 * Tokens are trimmed and blank ones are skipped.
	 */
	private List<String> convertStringToList(String delimitedString,
			String delimiter) {
		List<String> stringList = new ArrayList<>();
		if ((delimiter == null) || (delimiter.trim().length() == 0)) {
			delimiter = ServiceConstants.MULTI_VALUE_DELIMITER;
		}

		// split treats the delimiter as a regular expression. With ";", "a; ;b;" gives [a, b].
		String[] tokens = delimitedString.split(delimiter);
		for (String token : tokens) {
			if ((token != null) && (token.trim().length() > 0)) {
				stringList.add(token.trim());
			}
		}
		return stringList;
	}

	/**
	 * Tokens are not trimmed before parsing, and a token that matches no date pattern adds a null
	 * entry.
	 */
	private List<Date> convertDatesToList(String delimitedString,
			String delimiter, boolean addOffset) {
		List<Date> dateList = new ArrayList<>();
		if ((delimiter == null) || (delimiter.trim().length() == 0)) {
			delimiter = ServiceConstants.MULTI_VALUE_DELIMITER;
		}

		String[] tokens = delimitedString.split(delimiter);
		for (String token : tokens) {
			if ((token != null) && (token.trim().length() > 0)) {
				dateList.add(convertStringToDate(token,
						ServiceConstants.P8_DATE_MASKS, addOffset));
			}

		}
		return dateList;
	}

	/**
	 * Keeps the day of the epoch-millisecond value in the default time zone and sets the time to
	 * offset:00:00.000. Offset 0 gives local midnight of that day.
	 */
	private Date convertMilliSecondsToDate(String milliSeconds, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(milliSeconds));
		calendar.set(Calendar.HOUR_OF_DAY, offset);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Replaces the time of day rather than adding to it: the result is offset:00:00.000 on the
	 * same local day.
	 */
	private Date addHoursToDate(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, offset);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private Date convertStringToDate(String dateString, String[] datePatterns,
			boolean addOffset) {
		Date returnDate = null;
		// matches() tests the whole string, so "12345" and "-5" are treated as epoch milliseconds,
		// while "2020-01-01" goes to pattern parsing.
		String millisecondsRegex = "^-?\\d+";
		int offset = 0;
		if (!dateString.matches(millisecondsRegex)) {
			// loop through all applicable date formats
			for (String datePattern : datePatterns) {

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						datePattern);
				// Parsed as GMT unless addOffset, in which case the value is parsed again below in
				// the system zone.
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				try {
					returnDate = simpleDateFormat.parse(dateString);
					// The parse is repeated in the system zone, the time is set to PST_GMT_OFFSET
					// o'clock, and the result is shifted from the system zone to GMT.
					if (addOffset) {
						TimeZone systemTimeZone = TimeZone.getDefault();
						simpleDateFormat.setTimeZone(systemTimeZone);
						returnDate = simpleDateFormat.parse(dateString);
						Date date = addHoursToDate(returnDate, ServiceConstants.PST_GMT_OFFSET);
						returnDate = convertTimeZone(date, systemTimeZone,
								TimeZone.getTimeZone("GMT"));
					}
					// The first pattern that parses wins, so the order of P8_DATE_MASKS matters.
					break;

				} catch (ParseException e) {
					// If no pattern parses, returnDate stays null and null is returned.
					continue;
				}
			}
		} else {
			// The hour is set to PST_GMT_OFFSET only when addOffset is true, and 0 otherwise.
			if (addOffset) {
				offset = ServiceConstants.PST_GMT_OFFSET;
			}
			Date date = convertMilliSecondsToDate(dateString, offset);
			// The zone shift is applied here even when addOffset is false.
			TimeZone systemTimeZone = TimeZone.getDefault();
			returnDate = convertTimeZone(date, systemTimeZone,
					TimeZone.getTimeZone("GMT"));
		}
		return returnDate;
	}

	/**
	 * Subtracts the target zone's offset minus the source zone's offset, both measured at date.
	 * From a system zone at UTC-8 with no daylight time to GMT: t - (0 - (-8h)) = t - 8h.
	 */
	private static Date convertTimeZone(Date date, TimeZone fromTimeZone,
			TimeZone toTimeZone) {
		long fromTimeZoneOffset = getTimeZoneGMTAndDSTOffset(date,
				fromTimeZone);
		long toTimeZoneOffset = getTimeZoneGMTAndDSTOffset(date, toTimeZone);
		return new Date(date.getTime()
				- (toTimeZoneOffset - fromTimeZoneOffset));
	}

	/**
	 * Raw offset plus the DST saving if date falls in daylight time for that zone.
	 */
	private static long getTimeZoneGMTAndDSTOffset(Date date, TimeZone timeZone) {
		long timeZoneDSTOffset = 0;
		if (timeZone.inDaylightTime(date)) {
			timeZoneDSTOffset = timeZone.getDSTSavings();
		}
		return timeZone.getRawOffset() + timeZoneDSTOffset;
	}

	/**
	 * For a CMIS error, keeps only the text before "Explanation:". Example: "Forbidden
	 * Explanation: x" gives "Forbidden ". The marker must come after index 0, or the whole message
	 * is used.
	 */
	private String getResponseErrorMessage(Exception e) {
		String errorMessage = null;
		CmisBaseException cmisBaseException = null;
		if ((e != null) && ((e instanceof CmisBaseException))) {
			cmisBaseException = (CmisBaseException) e;
			if ((cmisBaseException.getErrorContent() != null)
					&& (cmisBaseException.getErrorContent().indexOf(
							"Explanation:") > 0)) {
				errorMessage = cmisBaseException.getErrorContent().substring(0,
						cmisBaseException.getErrorContent().indexOf(
								"Explanation:"));
			} else {
				errorMessage = cmisBaseException.getMessage();
			}
		} else if (e != null) {
			errorMessage = e.getMessage();
		}
		return errorMessage;
	}

	/**
	 * Returns the full error content of a CMIS exception, or null for any other exception, so such
	 * logs read "[REASON]null".
	 */
	private String getCompleteErrorMessage(Exception e) {
		String errorMessage = null;
		CmisBaseException cmisBaseException = null;
		if ((e != null) && ((e instanceof CmisBaseException))) {
			cmisBaseException = (CmisBaseException) e;
			if (cmisBaseException.getErrorContent() != null) {
				errorMessage = cmisBaseException.getErrorContent();
			} else {
				errorMessage = cmisBaseException.getMessage();
			}
		}
		return errorMessage;
	}

}
