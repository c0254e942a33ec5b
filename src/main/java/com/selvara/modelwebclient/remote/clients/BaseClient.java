/*
 * Base for remote clients. It shares one asynchronous HTTP client, builds query strings for
 * request paths, and turns server replies into local objects through the mapper registry, where
 * the reply's model name picks the mapper.
 */
package com.selvara.modelwebclient.remote.clients;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.selvara.modelwebclient.remote.mapper.MapperWorkersDatabase;
import com.selvara.modelwebclient.remote.mapper.RippleMapperWorker;
import com.selvara.modelwebclient.remote.model.ModelResource;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public abstract class BaseClient {
	
	private static final int REMOTE_CLIENT_DEFAULT_TIMEOUT = 60;
	/**
	 * Static, so every client instance shares one HTTP client, and each constructor call applies
	 * its settings again.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient();
	
	private OrmLiteSqliteOpenHelper helper = null;
	
	public BaseClient(OrmLiteSqliteOpenHelper helper) {
		super();
		this.helper = helper;
		// 60 times 1000 gives a timeout of 60000 milliseconds.
		client.setTimeout(REMOTE_CLIENT_DEFAULT_TIMEOUT*1000);
		// Registering "https" again replaces the scheme that an earlier constructor call
		// registered, and binds it to port 443.
		client.getHttpClient()
			.getConnectionManager()
			.getSchemeRegistry()
				.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}
	
	protected final OrmLiteSqliteOpenHelper getHelper() {
		return this.helper;
	}
	
	protected final RippleMapperWorker mapperWorkerForModel(String model) {
		return MapperWorkersDatabase.getInstance().getMapperWorkerForModel(model);
	}
	
	protected final void addOptionsInPath(StringBuffer path, Map<String, String> options) {
		// A null map leaves the path untouched, but an empty map still appends "?". Pairs are
		// added in the map's iteration order.
		if (options != null) {
			if (!path.toString().endsWith("?"))
				path.append("?");
			boolean firstWasPassed = false;
			// Example: path "/items" with {q: "a b"} becomes "/items?q=a+b". An entry with a null
			// key or value is skipped and adds no "&".
			for (String key : options.keySet()) {
				String value = options.get(key);
				if (key != null && value != null) {
					if (firstWasPassed)
						path.append("&");
					else
						firstWasPassed = true;
					path.append(URLEncoder.encode(key));
					path.append("=");
					path.append(URLEncoder.encode(value));
				}
			}
		}
	}
	
	protected final Object getMappedObject(Object serverObject) throws Exception {
		Object obj = null;
		// serverObject must not be null. An object that is neither JSON nor a ModelResource is
		// looked up by its class name.
		String model = serverObject.getClass().getName();
		// getString throws when "model" is missing, and this method lets that exception out.
		if (serverObject instanceof JSONObject)
			model = ((JSONObject)serverObject).getString("model");
		else if (serverObject instanceof ModelResource)
			model = ((ModelResource)serverObject).getModel();
		RippleMapperWorker mapper = this.mapperWorkerForModel(model);
		if (mapper != null) {
			// Each lookup gives a new mapper, which needs the helper before it maps.
			mapper.setHelper(getHelper());
			obj = mapper.mappedObject(serverObject);
		}
		return obj;
	}
	
}
