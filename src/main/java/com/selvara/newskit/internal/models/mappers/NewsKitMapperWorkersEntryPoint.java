/*
 * Holds the list of NewsKit mapper worker classes and registers them by canonical name with the
 * shared MapperWorkersDatabase. The instance is a lazily created singleton, and init must run
 * before those workers can be looked up.
 */
package com.selvara.newskit.internal.models.mappers;

import com.selvara.modelwebclient.remote.mapper.MapperWorkersDatabase;

public final class NewsKitMapperWorkersEntryPoint {

	private final String[] mapperWorkers = new String[]{ NewsEntryMapperWorker.class.getCanonicalName(),
			NewsFeedMapperWorker.class.getCanonicalName()
	};

	/**
	 * The holder class is loaded only on the first getInstance call, so the JVM's class
	 * initialisation creates the instance once, without explicit locking.
	 */
	private static class SingletonHolder {
		private static final NewsKitMapperWorkersEntryPoint instance = new NewsKitMapperWorkersEntryPoint();
	}

	private NewsKitMapperWorkersEntryPoint() {
	}

	public static final NewsKitMapperWorkersEntryPoint getInstance() {

		return SingletonHolder.instance;
	}

	/**
	 * Nothing guards against repeated calls, so each call to init passes every name to
	 * registerMapper again.
	 */
	public final void init() {

		/*
		 * We will register all the mapper workers classes against the
		 * MapperWorkersDatabase
		 */

		for (String mapperWorkerClassName : mapperWorkers) {

			(MapperWorkersDatabase.getInstance()).registerMapper(mapperWorkerClassName);
		}

	}

}
