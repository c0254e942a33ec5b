/*
 * Keeps three lists of P objects: the raw content from the last successful fetch, an arranged list
 * built from it by an optional filter and sort, and a selection that is pruned to what is still
 * arranged. localFetch hands off to the overridable doLocalFetch. A subclass reports the outcome
 * through handleFetchDidComplete, which rebuilds the lists via replaceContent and then fires one
 * completion callback. The getters return the live internal lists.
 */
package com.selvara.modelwebclient.remote.arraycontrollers;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseArrayController<P> implements ArrayController<P> {
	
	private Context context;
	private OrmLiteSqliteOpenHelper helper;
	/**
	 * These final lists are cleared and refilled in place, so references taken from the getters
	 * stay valid and see every update.
	 */
	private final List<P> content;
	private final List<P> arrangedObjects;
	private final List<P> selectedObjects;
	private ArrayControllerCompletionBlock fetchCompletionBlock;
	
	public BaseArrayController() {
		super();
		this.context = null;
		this.helper = null;
		this.content = new ArrayList<P>();
		this.arrangedObjects = new ArrayList<P>();
		this.selectedObjects = new ArrayList<P>();
		this.fetchCompletionBlock = null;
	}
	
	public BaseArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		this();
		this.helper = helper;
		this.context = context;
	}
	
	protected final OrmLiteSqliteOpenHelper getHelper() {
		return this.helper;
	}
	
	protected final Context getContext() {
		return this.context;
	}
	
	public final List<P> getContent() {
		return this.content;
	}
	
	public final List<P> getArrangedObjects() {
		return this.arrangedObjects;
	}
	
	public final List<P> getSelectedObjects() {
		return this.selectedObjects;
	}
	
	public final ArrayControllerCompletionBlock getFetchCompletionBlock() {
		return this.fetchCompletionBlock;
	}
	
	public final void setFetchCompletionBlock(ArrayControllerCompletionBlock arrayControllerCompletionBlock) {
		this.fetchCompletionBlock = arrayControllerCompletionBlock;
	}
	
	public final void localFetch() {
		this.localFetch(null);
	}
	
	public final void localFetch(ArrayControllerCompletionBlock completionBlock) {
		this.doLocalFetch(completionBlock);
	}
	
	/**
	 * Success needs a non-null result and no error, and local fetches skip the isObjectValid
	 * filter. A block passed with the call wins over the stored fetch block, and only one of the
	 * two is called. On failure the callback gets null and the error, which can itself be null if
	 * only the result was missing.
	 */
	protected final void handleFetchDidComplete(Object result, RippleError error, ArrayControllerCompletionBlock completionBlock) {
		if (result != null && error == null) {
			this.replaceContent(result, false);
			if (completionBlock != null) {
				completionBlock.onComplete(this.getArrangedObjects(), error);
			}
			else if (this.getFetchCompletionBlock() != null) {
				this.getFetchCompletionBlock().onComplete(this.getArrangedObjects(), error);
			}
		}
		else {
			if (completionBlock != null) {
				completionBlock.onComplete(null, error);
			}
			else if (this.getFetchCompletionBlock() != null) {
				this.getFetchCompletionBlock().onComplete(null, error);
			}			
		}		
	}
	
	/**
	 * A List result becomes the content element by element, and any other object becomes a
	 * one-element content. The casts are unchecked, so a wrong element type shows up only when the
	 * objects are used.
	 */
	protected final void replaceContent(Object result, boolean applyFilters) {
		this.content.clear();
		if (result instanceof List<?>) {
			this.content.addAll((List<P>) result);
		}
		else {
			this.content.add((P) result);
		}
		
		this.arrangedObjects.clear();
		
		// With filters on, only objects passing isObjectValid are arranged; for example, content
		// [a,b,c] with b invalid gives [a,c].
		if (applyFilters) {
			List<P> tmpList = new ArrayList<P>();
			for (P object : this.content) {
				if (this.isObjectValid(object)) {
					tmpList.add(object);
				}
			}
			this.arrangedObjects.addAll(tmpList);
		}
		else {
			this.arrangedObjects.addAll(this.content);
		}
		
		// Sorting runs after filtering and only when a subclass supplies a comparator; otherwise
		// content order is kept.
		if (this.getSortComparator() != null) {
			Collections.sort(this.arrangedObjects, this.getSortComparator());
		}
		
		// A selected object survives only if it is still arranged, matched by equals through
		// contains. Selection [a,b] with arranged [a,c] becomes [a].
		List<P> newSelectedObjects = new ArrayList<P>();
		for (P object : this.selectedObjects) {
			if (this.arrangedObjects.contains(object)) {
				newSelectedObjects.add(object);
			}
		}
		
		this.selectedObjects.clear();
		this.selectedObjects.addAll(newSelectedObjects);
	}
	
	/**
	 * Hook for subclasses; the default accepts everything, so filtering changes nothing unless
	 * this is overridden.
	 */
	protected boolean isObjectValid(Object object) {
		return true;
	}
	
	protected Comparator<P> getSortComparator() {
		return null;
	}
	
	/**
	 * Empty here, so localFetch does nothing and fires no callback unless a subclass overrides it.
	 */
	public void doLocalFetch(ArrayControllerCompletionBlock completionBlock) {}
	
	public void destroy() { }
	
}
