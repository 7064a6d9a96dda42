package com.nhncorp.nstatlog.ace;

/**
 * Holds the app's one AceClient.
 */
public class Ace {

	private static AceClient client;

	public static void init(AceClient aceClient) {
		client = aceClient;
	}

	/**
	 * The client given to init; throws IllegalStateException before init.
	 */
	public static AceClient client() {
		if (client == null) {
			throw new IllegalStateException("Ace.init has not been called");
		}
		return client;
	}
}
