/*
 * Process-wide singleton that stores string settings per environment mode and answers lookups for
 * the selected mode. Callers register per-mode maps with registerProperties. They choose the mode
 * directly, or through loadCurrentMode, which reads an "environment" key from a bundled properties
 * asset. They then read values with valueForProperty. The mode starts as PRODUCTION and falls back
 * to it whenever the asset cannot be read.
 */
package com.selvara.environment;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Environment {
	public enum EnvironmentMode { DEVELOPMENT, INTEGRATION, PRODUCTION };
	
	/**
	 * The outer key is the mode and the inner map goes from property name to value. It is filled
	 * only by registerProperties, which merges rather than replaces.
	 */
	private final Map<EnvironmentMode, Map<String, String>> properties;
	private EnvironmentMode currentMode;
	
	private Environment() {
		currentMode = EnvironmentMode.PRODUCTION;
		properties = new HashMap<EnvironmentMode, Map<String, String>>();
	}
	
	public static final Environment getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * There is no fallback between modes, so a name registered only for DEVELOPMENT gives null in
	 * PRODUCTION. A map for the current mode must have been registered first, because the outer
	 * lookup is dereferenced directly.
	 */
	public final String valueForProperty(String propertyName) {
		return properties.get(currentMode).get(propertyName);
	}
	
	public final void loadCurrentMode(Context context) {
		// This default is kept when the context is null or the asset cannot be opened or parsed.
		// The caught IOException is dropped, so an unreadable file quietly means PRODUCTION.
		EnvironmentMode currentModeToSet = EnvironmentMode.PRODUCTION;
		
		if (context != null) {
			Resources resources = context.getResources();
			InputStream propertiesIS = null;
			AssetManager assetManager = resources.getAssets();
			Properties propertiesFile = new Properties();
			
			try {
				propertiesIS = assetManager.open("environment.properties");
				propertiesFile.load(propertiesIS);		
				String environment = propertiesFile.getProperty("environment");
				// Case is ignored, so "integration" and "INTEGRATION" both select INTEGRATION. Any
				// value other than the two names leaves PRODUCTION.
				if (environment.equalsIgnoreCase("Integration")) {
					currentModeToSet = EnvironmentMode.INTEGRATION;
				}
				else if (environment.equalsIgnoreCase("Development")) {
					currentModeToSet = EnvironmentMode.DEVELOPMENT;
				}
			} catch (IOException e) {}
		}
		
		this.currentMode = currentModeToSet;
	}

	public final void registerProperties(Map<EnvironmentMode, Map<String, String>> properties) {
		Map<String, String> propsToSetForMode;
		Map<String, String> propsForMode;
		for (EnvironmentMode modeToSet : properties.keySet()) {
			propsToSetForMode = properties.get(modeToSet);
			
			// Existing maps are merged into: if DEVELOPMENT holds {url=a, key=b} and {url=c} is
			// registered, the result is {url=c, key=b}.
			propsForMode = this.properties.get(modeToSet);
			if (propsForMode == null) {
				propsForMode = new HashMap<String, String>();
				this.properties.put(modeToSet, propsForMode);
			}
			
			for (String propName : propsToSetForMode.keySet()) {
				propsForMode.put(propName, propsToSetForMode.get(propName));	
			}			
		}
	}
	
	public final void setCurrentMode(EnvironmentMode currentMode) {
		this.currentMode = currentMode;
	}
	
	/**
	 * The holder class delays creating the instance until getInstance first touches it, relying on
	 * JVM class initialization.
	 */
	private static class SingletonHolder {
		private final static Environment instance = new Environment();
	}
}
