// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response, written for this project; not the real library.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final String error;

	Response(GraphObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** Null when the request failed. */
	public final GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (graphObject != null ? graphObject.getInnerJSONObject() : null)
				+ ", error: " + error + "}";
	}
}
