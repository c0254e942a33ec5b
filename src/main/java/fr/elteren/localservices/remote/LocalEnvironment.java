/*
 * Builds one property map per environment mode (production, integration and development), each
 * holding the same two localservices keys, and registers all three with the shared Environment
 * singleton in a single call. Only the proxy host differs between the modes; the API host is the
 * same in all three. Nothing here chooses the active mode, which is left to Environment.
 */
package fr.elteren.localservices.remote;

import android.content.Context;

import com.selvara.environment.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Permet l'initialisation de l'environment avec la configuration des URLs de production, 
 * d'integration et de développement
 */
public final class LocalEnvironment
{
	/**
	 * Must run before anything reads the localservices keys from Environment, since this is where
	 * they are registered; the context argument is not used.
	 */
	public final void init(Context context)
	{
		// Build the configurations.
		Map<String, String> production = new HashMap<String, String>();
		production.put("localservices.proxyhost", "https://gateway.example:3128");
		production.put("localservices.host", "http://api.example");
		
		Map<String, String> integration = new HashMap<String, String>();
		integration.put("localservices.proxyhost", "http://gateway-staging.example:8022");
		integration.put("localservices.host", "http://api.example");
		
		Map<String, String> development = new HashMap<String, String>();
		development.put("localservices.proxyhost", "http://localhost");
		development.put("localservices.host", "http://api.example");
		
		// Register these configurations.
		Map<Environment.EnvironmentMode, Map<String, String>> properties = 
				new HashMap<Environment.EnvironmentMode, Map<String, String>>();
		properties.put(Environment.EnvironmentMode.PRODUCTION, production);
		properties.put(Environment.EnvironmentMode.INTEGRATION, integration);
		properties.put(Environment.EnvironmentMode.DEVELOPMENT, development);
		Environment.getInstance().registerProperties(properties);
	}	
}
