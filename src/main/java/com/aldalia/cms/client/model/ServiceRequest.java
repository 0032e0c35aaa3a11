/*
 * Base for every request. It holds the sign-on part (customer name, login, password, encryption
 * type, client app) and the message-request info, which carries the request UID. Subclasses pair
 * these with their own body in toXmlString. Their parsing constructors first run the default
 * constructor here and then replace both parts with setSignOnDTO and setMsgRequestDTO.
 */
package com.aldalia.cms.client.model;

import com.kemper.contentmgmt.MsgRqInfoDocument;
import com.kemper.contentmgmt.SignonRqType;

/**
 * This class is the base class for a request that is sent into CMS Service
 * methods.
 */
public abstract class ServiceRequest {
	private SignonRqType signOnDTO;
	private MsgRqInfoDocument.MsgRqInfo msgRequestDTO;

	/**
	 * Default Constructor
	 */
	public ServiceRequest() {
		// Subclass constructors that don't call super explicitly run this, so fresh requests get
		// default sign-on and message info from XmlBeansUtil.
		this.signOnDTO = XmlBeansUtil.createSignRqType();
		this.msgRequestDTO = XmlBeansUtil.createMsgRqInfo();
	}

	/**
	 * Stores the given parts as they are; no defaults are filled in, so null arguments make the
	 * getters below throw.
	 */
	public ServiceRequest(SignonRqType signOnDTO, MsgRqInfoDocument.MsgRqInfo msgRequestDTO) {
		this.signOnDTO = signOnDTO;
		this.msgRequestDTO = msgRequestDTO;
	}

	/**
	 * Convert to XML String
	 * 
	 * @return
	 */
	public abstract String toXmlString();

	protected SignonRqType getSignOnDTO() {
		return signOnDTO;
	}

	protected void setSignOnDTO(SignonRqType signOnDTO) {
		this.signOnDTO = signOnDTO;
	}

	protected MsgRqInfoDocument.MsgRqInfo getMsgRequestDTO() {
		return msgRequestDTO;
	}

	protected void setMsgRequestDTO(MsgRqInfoDocument.MsgRqInfo msgRequestDTO) {
		this.msgRequestDTO = msgRequestDTO;
	}

	/**
	 * Each customer accessor walks SignonPswd to CustId or CustPswd, so the sign-on must hold
	 * those elements, as the XmlBeansUtil defaults or a parsed request provide.
	 */
	public String getCustName() {
		return signOnDTO.getSignonPswd().getCustId().getSPName().getStringValue();
	}

	public void setCustName(String custName) {
		this.signOnDTO.getSignonPswd().getCustId().getSPName().setStringValue(custName);
	}

	public String getCustLoginID() {
		return signOnDTO.getSignonPswd().getCustId().getCustLoginId();
	}

	public void setCustLoginID(String custID) {
		this.signOnDTO.getSignonPswd().getCustId().setCustLoginId(custID);
	}

	public String getCustPassword() {
		return signOnDTO.getSignonPswd().getCustPswd().getPswd();
	}

	/**
	 * Writes the password into the sign-on XML as given; the encryption type is a separate field
	 * that this setter never changes.
	 */
	public void setCustPassword(String custPassword) {
		this.signOnDTO.getSignonPswd().getCustPswd().setPswd(custPassword);
	}

	public String getEncryptionType() {
		return signOnDTO.getSignonPswd().getCustPswd().getEncryptionTypeCd();
	}

	public void setEncryptionType(String encryptionType) {
		this.signOnDTO.getSignonPswd().getCustPswd().setEncryptionTypeCd(encryptionType);
	}

	/**
	 * Client org, name and version sit under the ClientApp element of the sign-on.
	 */
	public String getClientOrg() {
		return signOnDTO.getClientApp().getOrg();
	}

	public void setClientOrg(String clientOrg) {
		this.signOnDTO.getClientApp().setOrg(clientOrg);
	}

	public String getClientName() {
		return signOnDTO.getClientApp().getName();
	}

	public void setClientName(String clientName) {
		this.signOnDTO.getClientApp().setName(clientName);
	}

	public String getClientVersion() {
		return signOnDTO.getClientApp().getVersion();
	}

	public void setClientVersion(String clientVersion) {
		this.signOnDTO.getClientApp().setVersion(clientVersion);
	}

	/**
	 * No setter here; the UID comes from createMsgRqInfo or from the parsed request, and the
	 * replacement passed to setMsgRequestDTO.
	 */
	public String getUUID() {
		return msgRequestDTO.getRqUID();
	}
}
