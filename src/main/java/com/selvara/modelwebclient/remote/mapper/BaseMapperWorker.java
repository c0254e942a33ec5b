/*
 * Maps one server record to a local object. mappedObject(Object) picks a path by input type and
 * stores the record's identifier and field source on the instance. It then asks the subclass for a
 * parameter map, checks the map with validateFields, and passes it to the subclass's
 * mappedObject(Map). getOptStringField reads the stored fields, so it only sees values during a
 * mapping.
 */
package com.selvara.modelwebclient.remote.mapper;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.model.ModelResource;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMapperWorker implements RippleMapperWorker {

	/**
	 * This state belongs to one record. prepareForReuse clears it together with the helper, so
	 * setHelper must be called again after a reset.
	 */
	private String identifier = null;
	private JSONObject fields = null;
	private Map<?, ?> fieldsAsMap = null;
	
	private OrmLiteSqliteOpenHelper helper = null;
	
	
	public BaseMapperWorker() {
		super();
	}
	
	@Override
	public void prepareForReuse() {
		this.helper = null;
		this.identifier = null;
		this.fields  = null;
		this.fieldsAsMap  = null;
	}
	
	protected final String getIdentifier() {
		return identifier;
	}

	public final void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	protected final JSONObject getFields() {
		return fields;
	}

	public final void setFields(JSONObject fields) {
		this.fields = fields;
	}
	
	
	//// MAPPING PROCESSING
	
	protected final Object getRelatedObject(Map<String, Object> fields, String model) {
		// Because fields is a Map, this calls the related mapper's mappedObject(Map) directly,
		// which skips type dispatch and validateFields. The result is null when the model has no
		// mapper.
		Object obj = null;
		RippleMapperWorker mapper = MapperWorkersDatabase.getInstance().getMapperWorkerForModel(model);
		if (mapper != null) {
			mapper.setHelper(getHelper());
			obj = mapper.mappedObject(fields);
		}
		return obj;
	}
	
	@Override
	public final Object mappedObject(Object object) {
		Object result = null;
		
		if (object instanceof JSONObject)
			result = mappedJSONObject((JSONObject)object);
		else if (object instanceof ModelResource) 
			result = mappedResourceObject((ModelResource) object);
		else
			result = mappedComplexObject(object);
		
		return result;
	}
	
	// Determines the fields for complex object (non json realisation)
	public Map<String, Object> readFieldsFromComplexObject(Object object) {
		// Both hooks return null by default, and the default validateFields accepts null. A
		// subclass that overrides neither hook therefore passes null to mappedObject(Map).
		return null;
	}
	// Determines map fields
	public Map<String, Object> readMapFields() {
		return null;
	}
	
	private final Object mappedJSONObject(JSONObject jsonObject) {
		Object result = null;
		
		// A missing "pk" or "fields" is only logged. The value from an earlier mapping stays in
		// place, which is null on a fresh instance.
		try {
			identifier = jsonObject.getString("pk");
		} catch (JSONException e) {
			Log.v(BaseMapperWorker.class.getName(), "error during parsing json object : no pk");
		}
		try {
			fields = jsonObject.getJSONObject("fields");
		} catch (JSONException e) {
			Log.w(BaseMapperWorker.class.getName(), "error during parsing json object : no fields");
		}
		
		Map<String, Object> parameters = readFields();
		if (validateFields(parameters)) 
			result = mappedObject(parameters);
		
		return result;
	}
	
	private final Object mappedComplexObject(Object complexObject) {
		Object result = null;
		
		Map<String, Object> parameters = readFieldsFromComplexObject(complexObject);
		if (validateFields(parameters)) 
			result = mappedObject(parameters);
		
		return result;
	}
	
	private final Object mappedResourceObject(ModelResource object) {
		Object result = null;
		
		identifier = object.getIdentifier();
		fieldsAsMap = object.getFields();
		
		Map<String, Object> parameters = readMapFields();
		if (validateFields(parameters)) 
			result = mappedObject(parameters);
		
		return result;
	}
	
	
	public abstract Map<String, Object> readFields();
	protected boolean validateFields(Map<String, Object> fields) {
		return true;
	}
	@Override
	public abstract Object mappedObject(Map<String, Object> fields);
	
	
	//// HELPER : OrmLite
	public final OrmLiteSqliteOpenHelper getHelper() {
		return this.helper;
	}
	@Override
	public final void setHelper(OrmLiteSqliteOpenHelper helper) {
		this.helper = helper;
	}
	
	//// HELPER : json getters
	
	protected final String getOptStringField(String key) {
		String result = null;
		if (this.fields != null) {
			// optString gives "" for a missing key and "null" for a JSON null. Any casing of
			// "null" is turned into null here.
			result = this.fields.optString(key);
			if (result != null && result.equalsIgnoreCase("null"))
				result = null;
		} else if (this.fieldsAsMap != null) {
			Object object = this.fieldsAsMap.get(key);
			if (object != null) {
				if (object instanceof String) 
					result = (String) object;
				else 
					result = String.valueOf(object);
			}
		}
		return result;
	}
}
