/*
 * Checked exception with no added state, wrapped in the error reported when a remote list finds no
 * network.
 */
package com.selvara.modelwebclient.remote;

public final class NoReachabilityException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
