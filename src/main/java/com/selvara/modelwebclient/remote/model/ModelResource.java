package com.selvara.modelwebclient.remote.model;

import java.util.Map;

/**
 * A remote record that is not JSON: its model name, identifier and fields, read by the mapper workers.
 */
public class ModelResource {

	/**
	 * All three stay null until set; the setters store what they are given.
	 */
	private String				model		= null;
	private String				identifier	= null;
	/**
	 * Readers must allow for a null map when no fields were set.
	 */
	private Map<String, Object>	fields		= null;

	public final String getModel() {
		return this.model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getIdentifier() {
		return this.identifier;
	}

	public final void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public final Map<String, Object> getFields() {
		return this.fields;
	}

	public final void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}
}
