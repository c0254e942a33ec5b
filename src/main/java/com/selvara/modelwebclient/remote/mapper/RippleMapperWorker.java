package com.selvara.modelwebclient.remote.mapper;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.Map;

/**
 * Each lookup gives a new instance; state set for one mapping lasts until prepareForReuse.
 */
public interface RippleMapperWorker {
	public abstract void prepareForReuse();
	public abstract void setHelper(OrmLiteSqliteOpenHelper helper);
	public abstract Object mappedObject(Object object);
	public abstract Object mappedObject(Map<String, Object> fields);
}
