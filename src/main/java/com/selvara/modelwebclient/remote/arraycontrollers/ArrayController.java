/*
 * Contract for a controller holding objects of type P as content, arranged and selected lists,
 * with local fetches reported through completion callbacks.
 */
package com.selvara.modelwebclient.remote.arraycontrollers;

import java.util.List;

public interface ArrayController<P> {

	public List<P> getContent();
	public List<P> getArrangedObjects();
	public List<P> getSelectedObjects();
	
	public void setFetchCompletionBlock(ArrayControllerCompletionBlock arrayControllerCompletionBlock);
	
	public void localFetch();
	public void localFetch(ArrayControllerCompletionBlock completionBlock);
	
	public void destroy();
	
}
