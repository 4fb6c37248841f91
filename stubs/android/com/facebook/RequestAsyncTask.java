// Stand-in for the Facebook Android SDK 3.x class com.facebook.RequestAsyncTask, written for this project; not the real library.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Answers the requests off the main thread; their callbacks run on the main thread. */
public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			responses.add(request.makeResponse());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			if (requests[i].callback != null) {
				requests[i].callback.onCompleted(responses.get(i));
			}
		}
	}
}
