/*
 * Registers the NewsKit server hostname for each environment mode with the shared Environment
 * singleton; NewsClient builds every request URL from the "newskit.hostname" property, so init
 * should run before its calls.
 */
package com.selvara.newskit;

import android.content.Context;

import com.selvara.environment.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Default NewsKit environment
 *
 */
public final class NewsKitEnvironment {
	/**
	 * Register the hostname properties for each environment mode
	 * @param context The current android context
	 */
	public final void init(Context context) {
		Map<String, String> prodEnvironment = new HashMap<String, String>();
		prodEnvironment.put("newskit.hostname", "http://news.example");
		
		Map<String, String> devEnvironment = new HashMap<String, String>();
		devEnvironment.put("newskit.hostname", "http://news-dev.example:8011");
		
		Map<String, String> localEnvironment = new HashMap<String, String>();
		localEnvironment.put("newskit.hostname", "http://localhost:8000");
		
		// INTEGRATION uses the dev host and DEVELOPMENT uses localhost.
		Map<Environment.EnvironmentMode, Map<String, String>> dataMap = new HashMap<Environment.EnvironmentMode, Map<String,String>>();
		dataMap.put(Environment.EnvironmentMode.PRODUCTION, prodEnvironment);
		dataMap.put(Environment.EnvironmentMode.INTEGRATION, devEnvironment);
		dataMap.put(Environment.EnvironmentMode.DEVELOPMENT, localEnvironment);
		
		Environment.getInstance().registerProperties(dataMap);
	}
}
