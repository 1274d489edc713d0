/*
 * Hosts SubmitFragment as the whole content of the screen, and routes activity results into the
 * shared Facebook handle so that a login started from this screen can finish.
 */
package com.dorriren.fbapptemplate.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorriren.fbapptemplate.fragments.SubmitFragment;
import com.dorriren.fbapptemplate.util.FBUtility;

/** The main screen: it shows the Submit screen. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// android.R.id.content is the activity's own root view, so no layout file is needed.
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SubmitFragment())
				.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login that FBSocialActions starts returns its result here.
		FBUtility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
