package com.zenbevio.game.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenbevio.game.R;

/**
 * Screen for Play Games sign-in, achievements and leaderboards. It shares the GPlusLogin singleton
 * and receives sign-in button state through OnPlusLoginListener.
 */
public class ChallengeActivity extends Activity implements GPlusLogin.OnPlusLoginListener {

	/** Tag for the log. */
    public final String TAG = "ChallengeActivity";
	
	/** Standard boolean to show the sign-in button. */
	boolean mShowSignIn = true;
	
	/** Enumerates the buttons that are available on the View. */
	public final int[] CLICKABLES = {
      R.id.show_achievements_button,
      R.id.show_leaderboards_button,
      R.id.sign_in_button,
      R.id.sign_out_button
	};

	/**
	 * Attaches the listener to clickable buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_challenge);
	    
	   
	    // Add click attachment for all predefined UI buttons.
	    findViewById(R.id.sign_in_button).setOnClickListener(mListener);
	    findViewById(R.id.sign_out_button).setOnClickListener(mListener);
	    findViewById(R.id.show_achievements_button).setOnClickListener(mListener);
	    findViewById(R.id.show_leaderboards_button).setOnClickListener(mListener);
	    
	    // Init must come before any other GPlusLogin call that uses the client. The listener is
	    // set next so connection callbacks can update this screen.
	    GPlusLogin.Instance(this).Init(this);
	    GPlusLogin.Instance(this).SetListener(this);
	    // If a client is already connected from earlier, the sign-out bar is shown right away.
	    mShowSignIn = !GPlusLogin.Instance(this).isSignedIn();
	    
	    updateUi();
	}

	/**
	 * Sets which part of the UI is available.
	 */
	void updateUi() {
	    findViewById(R.id.sign_in_bar).setVisibility(mShowSignIn ? View.VISIBLE
	            : View.GONE);
	    findViewById(R.id.sign_out_bar).setVisibility(!mShowSignIn ? View.VISIBLE
	            : View.GONE);
	}
	
	@Override
	public void setShowSignInButton(boolean showSignIn)                             
	{
		mShowSignIn = showSignIn;
		updateUi();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    Log.d(TAG, "onStart(): connecting");
	    // Init returns early when the context is unchanged or already signed in, so calling it
	    // again on every start does not rebuild the client needlessly. connect(false) is an
	    // automatic attempt, not a user click.
	    GPlusLogin.Instance(this).Init(this);
	    GPlusLogin.Instance(this).connect(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    // Forwarding is required so the RC_SIGN_IN resolution result can reconnect the client.
	    GPlusLogin.Instance(this).onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	protected void onStop() {
	    // The client is left connected, so sign-in persists across screens.
	    super.onStop();
	    Log.d(TAG, "onStop(): disconnecting");
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	protected void onDestroy ()
	{
		super.onDestroy();
		// Clears the listener so callbacks do not touch this destroyed activity's views.
		GPlusLogin.Instance(this).SetListener(null);
	}
	
	/**
	 * Handle clicks on the Show Achievements button
	 */
	void onShowAchievementsRequested() {
		GPlusLogin.Instance(this).onShowAchievementsRequested();
	}

	/**
	 * Handle clicks on the show leaderboards button
	 */
	void onShowLeaderboardsRequested() {
		GPlusLogin.Instance(this).onShowLeaderboardsRequested();
	}

	/**
	 * Try to sign in the current user, the result will be found out with a call to the
	 * mGoogleApiClient callback.
	 */
	void onSignInButtonClicked() {
	    // start the sign in flow
	    GPlusLogin.Instance(this).connect(true);
	}

	/**
	 * Signs out of Play Games and leaves the screen when the sign-out button is clicked.
	 */
	void onSignOutButtonClicked() {
	    GPlusLogin.Instance(this).disconnect();
	    onBackPressed();
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
	      int id = view.getId();
	      // The order here must match the CLICKABLES array.
	      if (id == CLICKABLES[0]) {
	        onShowAchievementsRequested();
	      } else if (id == CLICKABLES[1]) {
	        onShowLeaderboardsRequested();
	      } else if (id == CLICKABLES[2]) {
	        onSignInButtonClicked();
	      } else if (id == CLICKABLES[3]) {
	        onSignOutButtonClicked();
	      } 
	    }
	};
}
