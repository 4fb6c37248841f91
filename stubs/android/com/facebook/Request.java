// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request, written for this project; not the real library (no network: answers from the LocalUser identity).
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final String TAG = "Request";

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** "me": the local identity as a GraphUser (id, name, email). */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}

	/** Answers the requests on this thread and runs their callbacks before returning. */
	public static List<Response> executeBatchAndWait(Request... requests) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			Response response = request.makeResponse();
			responses.add(response);
			if (request.callback != null) {
				request.callback.onCompleted(response);
			}
		}
		return responses;
	}

	public final RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	/**
	 * The answer: GET "me" gives {id, name, email}; GET "fql" gives {data: [{uid}]} for the friends; a POST gives {id}
	 * of the new object. Without an open session, or for another path, an error with no graph object.
	 */
	Response makeResponse() {
		if (session == null || !session.isOpened()) {
			return new Response(null, "Session is not open");
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		Log.i(TAG, httpMethod + " " + path + " " + parameters);
		try {
			JSONObject json = new JSONObject();
			if (httpMethod == HttpMethod.POST) {
				json.put("id", String.valueOf(System.currentTimeMillis()));
			} else if (path.equals("me")) {
				json.put("id", LocalUser.id());
				json.put("name", LocalUser.name());
				json.put("email", LocalUser.email());
			} else if (path.equals("fql")) {
				JSONArray data = new JSONArray();
				for (String friendId : LocalUser.friendIds()) {
					data.put(new JSONObject().put("uid", friendId));
				}
				json.put("data", data);
			} else {
				return new Response(null, "Unknown path " + path);
			}
			return new Response(GraphObject.Factory.create(json), null);
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
	}
}
