/*
 * Keeps a process-wide table from model names to mapper class names and builds a new mapper from
 * it on each lookup. Registration loads a class by name and calls its static supportedModelName
 * method to learn which model it serves. Lookup then instantiates that class by reflection.
 * Reflection errors caught in either step are logged and give no registration or a null mapper.
 */
package com.selvara.modelwebclient.remote.mapper;

import com.selvara.logutils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class MapperWorkersDatabase {
	
	/**
	 * Maps each model name to a fully qualified mapper class name. A later registration for the
	 * same model replaces the earlier one.
	 */
	private final Map<String, String> registeredMapper = new HashMap<String, String>();
	
	/**
	 * The holder class delays creating the instance until getInstance first runs, and class
	 * initialisation makes sure it is created once across threads.
	 */
	private static class SingletonHolder {
		private static final MapperWorkersDatabase instance = new MapperWorkersDatabase(); 
	}
	
	public static final MapperWorkersDatabase getInstance() {
		return SingletonHolder.instance;
	}
	
	private MapperWorkersDatabase() {
		super();
		// Field initialisers run before this body, so mapperWorkers is already set when it is read
		// here.
		registerMappers();
	}
	
	/**
	 * Returns a fresh instance of the registered class; null if the model is unknown or
	 * instantiation fails. Replies are mapped on several HTTP threads at once, and a mapper holds
	 * the fields of the record it maps, so no instance is shared.
	 */
	public final RippleMapperWorker getMapperWorkerForModel(String modelName) {
		RippleMapperWorker mapper = null;
		
		if (registeredMapper.containsKey(modelName)) {
			String mapperClassName = registeredMapper.get(modelName);
			try {
				Class<?> mapperClass = Class.forName(mapperClassName);
				// newInstance needs an accessible no-argument constructor. A class that does not
				// implement RippleMapperWorker also gives null.
				Object interpreter = mapperClass.newInstance();
				if (interpreter instanceof RippleMapperWorker) {
					mapper = (RippleMapperWorker) interpreter;
				}
			} catch (ClassNotFoundException e) {
				Log.e(MapperWorkersDatabase.class.getName(),"error occured during mappers init");
			} catch (IllegalArgumentException e) {
				Log.e(MapperWorkersDatabase.class.getName(),"error occured during mappers init");
			} catch (IllegalAccessException e) {
				Log.e(MapperWorkersDatabase.class.getName(),"error occured during mappers init");
			} catch (InstantiationException e) {
				Log.e(MapperWorkersDatabase.class.getName(),"error occured during mappers init");
			}
		}
		return mapper;
	}
	
	/**
	 * Class names that the constructor registers.
	 */
	private final	String[]	mapperWorkers = new String[] {
	
	};
	
	private final void registerMappers() {
		for (String mapperClassname : mapperWorkers) {
			registerMapper(mapperClassname);
		}
	}
	
	public final void registerMapper(String mapperClassname) {
		try {
			Class<?> mapperClass = Class.forName(mapperClassname);
			// getMethod finds only public methods, and invoke with a null target works only for a
			// static one. A non-String result is ignored and not logged.
			Method m = mapperClass.getMethod("supportedModelName");
	        Object object = m.invoke(null);
	        if (object instanceof String) {
	        	registeredMapper.put((String)object, mapperClassname);
	        	//on a besoin pas besoin de l'instance ni de la version JSON pour cet objet
	        	Log.i(MapperWorkersDatabase.class.getName(), "mapper "+mapperClassname + " >> " + object);
	        }
	        
		} catch (ClassNotFoundException e) {
			Log.e(MapperWorkersDatabase.class.getName(),"error occured during mapper init "+mapperClassname);
		} catch (NoSuchMethodException e) {
			Log.e(MapperWorkersDatabase.class.getName(),"error occured during mapper init "+mapperClassname);
		} catch (IllegalArgumentException e) {
			Log.e(MapperWorkersDatabase.class.getName(),"error occured during mapper init "+mapperClassname);
		} catch (IllegalAccessException e) {
			Log.e(MapperWorkersDatabase.class.getName(),"error occured during mapper init "+mapperClassname);
		} catch (InvocationTargetException e) {
			Log.e(MapperWorkersDatabase.class.getName(),"error occured during mapper init "+mapperClassname);
		}
	}
}
