/*
 * Hosts a login screen fragment that inflates its layout, grabs the analytics tracker and asks the
 * login button for profile, email and phone read permissions. Once the activity exists, it styles
 * the footer text and wires the skip button. Skipping records a login-fail event, closes any
 * activity held in Constant.previousActivity and then finishes the host with a top-to-bottom
 * animation.
 */
package ixvetra.android.kingtattoo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Arrays;

import ixvetra.android.kingtattoo.constants.Constant;

public class FbLogin extends Fragment {

	private String TAG = "FbLogin";

	private Button _neverMindButton;

	private EasyTracker easyTracker = null;
	private Typeface amarnathFont;
	private TextView poweredbyplobalTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		easyTracker = EasyTracker.getInstance(getActivity());

		View view = inflater.inflate(R.layout.fb_login_fragement, container,
				false);

		LoginButton authButton = (LoginButton) view
				.findViewById(R.id.authButton);
		authButton
				.setReadPermissions(Arrays.asList(
						"public_profile", "email", "user_mobile_phone"));

		return view;
	}

	/**
	 * Prefixes each part with "a_" and sends an event with value 0. For example,
	 * trackAction("Login", "login_fail") sends category "a_Login", action "a_login_fail" and label
	 * "a_" plus the app name. It relies on easyTracker, which is only assigned in onCreateView.
	 */
	public void trackAction(String menu_type, String action_type) {
		String _menu_type = "a_" + menu_type;
		String _action_type = "a_" + action_type;
		String _restaurant = "a_"
				+ getResources().getString(R.string.app_name);

		easyTracker.send(MapBuilder.createEvent(_menu_type, // Event category (required)
				_action_type, // Event action (required)
				_restaurant, // Event label
				0l).build());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up through the activity rather than the fragment view, so these ids must be in
		// the activity's hierarchy when onActivityCreated runs.
		_neverMindButton = (Button) getActivity().findViewById(
				R.id.skipButton);

		amarnathFont = Typeface.createFromAsset(getActivity().getAssets(),
				"AMARANTH.OTF");
		poweredbyplobalTextView = (TextView) getActivity().findViewById(
				R.id.poweredplobaltxt);
		poweredbyplobalTextView.setTypeface(amarnathFont);
		_neverMindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackAction("Login", "login_fail");

				// Cleared after finishing so that a later skip does not finish the same activity
				// again.
				if (Constant.previousActivity != null) {
					Constant.previousActivity.finish();
					Constant.previousActivity = null;
				}

				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.top_bottom_in,
						R.anim.top_bottom_out);
			}
		});
	}
}
