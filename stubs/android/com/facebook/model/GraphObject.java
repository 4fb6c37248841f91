// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphObject, written for this project; not the real library.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	final class Factory {

		private Factory() {
		}

		public static GraphObject create(JSONObject json) {
			return new JsonGraphObject(json);
		}

		/**
		 * Every created object is a GraphUser here, while the real create(JSONObject) proxies only
		 * GraphObject.
		 */
		private static class JsonGraphObject implements GraphUser {

			private final JSONObject json;

			JsonGraphObject(JSONObject json) {
				this.json = json;
			}

			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public Object getProperty(String propertyName) {
				return json.opt(propertyName);
			}

			@Override
			public String getId() {
				return json.optString("id", null);
			}

			@Override
			public String getName() {
				return json.optString("name", null);
			}
		}
	}
}
