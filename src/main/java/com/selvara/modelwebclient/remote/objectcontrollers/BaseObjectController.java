/*
 * Holds the database helper given at construction and the one object a controller manages, which
 * subclasses set through the protected content field.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class BaseObjectController<P> 
	implements ObjectController<P> {
	
	private OrmLiteSqliteOpenHelper helper = null;
	protected P content = null;
	
	public BaseObjectController(OrmLiteSqliteOpenHelper helper) {
		super();
		this.helper = helper;
	}
	
	
	public final OrmLiteSqliteOpenHelper getHelper() {
		return helper;
	}
	
	@Override
	public final P getContent() {
		return this.content;
	}

}
