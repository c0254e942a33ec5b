/*
 * Reads the applications.properties asset into a list of ApplicationItem objects. Keys take the
 * form prefix.order.field, for example "x.2.name". All keys with the same order fill one item. The
 * entry for the running app's own package is then removed, and the list is sorted by order,
 * ascending. loadFromPropertiesFile adds to the same list each time it runs.
 */
package fr.elteren.localkit.common.news.apps;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.selvara.logutils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Holds the list of applications read from the applications properties asset.
 */
public final class ApplicationsBoard {

	/**
	 * The applications properties file
	 */
	private final static String		APPLICATIONS_FILENAME	= "applications.properties";

	/**
	 * The list of application items
	 */
	private final List<ApplicationItem>	applications			= new ArrayList<ApplicationItem>();

	/**
	 * @return the applications
	 */
	public final List<ApplicationItem> getApplications() {
		return applications;
	}

	/**
	 * Load informations from properties file
	 * 
	 * @param context
	 * @return
	 */
	public final boolean loadFromPropertiesFile(final Context context) {
		// Returns false for a null context or an unreadable asset, and true otherwise.
		boolean success = true;

		if (context != null) {
			Resources resources = context.getResources();
			AssetManager assetManager = resources.getAssets();
			// STEP 1: Reading file
			Properties propertiesFile = new Properties();
			try {
				InputStream inputStream = assetManager.open(APPLICATIONS_FILENAME);
				propertiesFile.load(inputStream);

				for (Object propObject : propertiesFile.keySet()) {
					String prop = (String) propObject;
					String[] propAsArray = prop.split("\\.");
					// Keys with fewer than three dot-separated parts are ignored; any parts after
					// the third are also ignored.
					if (propAsArray.length >= 3) {
						String orderAsString = propAsArray[1];
						String value = propertiesFile.getProperty(prop);

						// The middle segment must be an integer; Integer.valueOf throws
						// NumberFormatException otherwise, and only IOException is caught below.
						int order = Integer.valueOf(orderAsString);
						String field = propAsArray[2];

						// The item is created before the field is checked, so a key with an
						// unknown field name still adds an empty item for its order.
						ApplicationItem app = getOrCreateApplicationWithOrder(order);
						if (field.equalsIgnoreCase("name")) {
							app.setName(value);
						} else if (field.equalsIgnoreCase("icon")) {
							app.setIconFilename(value);
						} else if (field.equalsIgnoreCase("url")) {
							app.setApplicationUrl(value);
						} else if (field.equalsIgnoreCase("package")) {
							app.setPackageName(value);
						}
					}
				}

				// We remove current page application itself !
				ApplicationItem currentApp = getApplicationWithPackage(context.getPackageName());
				if (currentApp != null) {
					applications.remove(currentApp);
				}

				// Orders are unique after merging, so the comparator never returns 0 for two
				// different items.
				Collections.sort(applications, new Comparator<ApplicationItem>() {
					public int compare(ApplicationItem app1, ApplicationItem app2) {
						int res = 0;
						if (app1.getOrder() > app2.getOrder()) {
							res = 1;
						} else if (app1.getOrder() < app2.getOrder()) {
							res = -1;
						}
						return res;
					}
				});

			} catch (IOException e) {
				// Items parsed before the failure stay in the list.
				Log.e(this.getClass().getName(), "Error during applications.properties file reading : e=" + e.getLocalizedMessage());
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Linear search by order; when there is no match, a new item is appended with that order.
	 */
	private final ApplicationItem getOrCreateApplicationWithOrder(int order) {
		ApplicationItem app = null;

		for (ApplicationItem appTmp : applications) {
			if (appTmp.getOrder() == order) {
				app = appTmp;
				break;
			}
		}

		if (app == null) {
			app = new ApplicationItem();
			app.setOrder(order);
			applications.add(app);
		}

		return app;
	}

	private final ApplicationItem getApplicationWithPackage(String packageName) {
		ApplicationItem app = null;

		for (ApplicationItem appTmp : applications) {
			// Items with no package name never match, because equalsIgnoreCase(null) returns
			// false.
			if (packageName.equalsIgnoreCase(appTmp.getPackageName())) {
				app = appTmp;
				break;
			}
		}

		return app;
	}
}
