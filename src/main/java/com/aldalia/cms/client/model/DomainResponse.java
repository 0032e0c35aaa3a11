package com.aldalia.cms.client.model;

import java.util.Map;

/**
 * One search hit of a domain: the item's category, its id and its metadata.
 */
public class DomainResponse {
	private String itemCategory;
	private String itemID;
	private Map<String, String> metaDataMap;

	public String getItemCategory() {
		return itemCategory;
	}

	public void setItemCategory(String itemCategory) {
		this.itemCategory = itemCategory;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public Map<String, String> getMetaDataMap() {
		return metaDataMap;
	}

	/**
	 * The given map itself is stored, not a copy, so later changes to it show through
	 * getMetaDataMap.
	 */
	public void setMetaDataMap(Map<String, String> metaDataMap) {
		this.metaDataMap = metaDataMap;
	}
}
