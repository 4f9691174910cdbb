/*
 * Keeps one shared Google API client for Plus and Play Games sign-in, achievements and
 * leaderboards across activities. Callers get the object through Instance, which also records the
 * activity later used for strings, dialogs and sign-in resolution, then call Init to build the
 * client for their context before connect. A connection failure starts at most one resolution flow
 * at a time under RC_SIGN_IN, and the host activity must pass its results to onActivityResult.
 * While signed out, achievement unlocks and the highest stardom score are held in CacheData and
 * sent to the services in onConnected. A registered OnPlusLoginListener is told whether to show
 * the sign-in button.
 */
package com.zenbevio.game.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.zenbevio.game.BaseGameUtils;
import com.zenbevio.game.R;

import java.util.ArrayList;

public class GPlusLogin implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	/** Tag for the google plus log. */
	public final String TAG = "GPlusLogin";
	

    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;

	// Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;
    
	// Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;
    
	// Automatically start the sign-in flow when the Activity starts
    private boolean mAutoStartSignInFlow = true;
    
    private static GPlusLogin mInstance = null;
    /**
     * Replaced on every Instance call, so dialogs and resolution screens attach to whichever
     * activity called last.
     */
    static Activity mActivity = null;
	
    /**
     * The context the current client was built with; Init compares against it to avoid rebuilding.
     */
    Context context;
    
    private GPlusLogin()
    {
    }
    
    public static GPlusLogin Instance(Activity activity)
    {
    	mActivity = activity;
    	if (mInstance == null)
    		mInstance = new GPlusLogin();
    	
    	return mInstance;
    }
    
	public void Init(Context newContext)
	{
		// Returns early for the same context or while connected, so a connected client keeps the
		// context it was built with even when another activity calls Init.
		if (context == newContext || isSignedIn())
			return;
		
		context = newContext;
		// A client that is still connecting would call back against the new one: drop it.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		
		mGoogleApiClient = new GoogleApiClient.Builder(context)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Plus.API)
	        .addScope(Plus.SCOPE_PLUS_LOGIN)
	        .addApi(Games.API)
	        .addScope(Games.SCOPE_GAMES)
	        .build();
	}
	
    OnPlusLoginListener mListener = null;
    public void SetListener(OnPlusLoginListener listener)
    {
    	mListener = listener;
    }
    
	/**
	 * Listener that is told whether the sign-in button should be shown.
	 *
	 */
	public interface OnPlusLoginListener {

	    /**
	     * <h2>setShowSignInButton</h2>
	     * <p/>
	     * Set whether we show the sign-in button on the View.
	     *
	     * @param showSignIn : true if we show the button.
	     */
	    public void setShowSignInButton(boolean showSignIn);
	}

	public void disconnect()
	{
		// Signs out of Games before dropping the connection; when not connected it does nothing.
		if (this.isSignedIn()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
	}
	/**
	 * Init must have run first, since this uses the client Init builds. The flag lets a failure
	 * start resolution even after the automatic first attempt has been used.
	 */
	public void connect(boolean signInClicked) {
		if (!this.isSignedIn()){
			mSignInClicked = signInClicked;
			mGoogleApiClient.connect();
		}
	}
	

	// Handles Google Play Games services failure resolution.
	private final static int RC_SIGN_IN = 9001;
	protected void onActivityResult(int requestCode, int responseCode,
	                                Intent intent) {
	    // Only the sign-in resolution result is handled; both flags are cleared so a later failure
	    // may start a new resolution. Success reconnects, and any other result shows the sign-in
	    // error.
	    if (requestCode == RC_SIGN_IN) {
	      mSignInClicked = false;
	      mResolvingConnectionFailure = false;
	      if (responseCode == Activity.RESULT_OK) {
	          mGoogleApiClient.connect();
	      } else {
	        BaseGameUtils.showActivityResultError(mActivity,
	                requestCode,responseCode, R.string.signin_other_error);
	      }
	    }
	}





	/*
	 * Callback for failed connection to Google Play Games.
	 */

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	    Log.d(TAG, "onConnectionFailed(): attempting to resolve");
	    if (mResolvingConnectionFailure) {
	      Log.d(TAG, "onConnectionFailed(): already resolving");
	      return;
	    }

	    // Resolution runs only for an explicit click or the first automatic attempt; once
	    // mAutoStartSignInFlow is cleared, a failed automatic connect just shows the sign-in
	    // button.
	    if (mSignInClicked || mAutoStartSignInFlow) {
	      mAutoStartSignInFlow = false;
	      mSignInClicked = false;
	      mResolvingConnectionFailure = true;

	      // Attempt to resolve the connection failure using BaseGameUtils.
	      if (!BaseGameUtils.resolveConnectionFailure(mActivity,
	    		  	mGoogleApiClient, connectionResult,
	    		  	RC_SIGN_IN, mActivity.getString(R.string.signin_other_error))) {
	        // No resolution was started, so the flag is cleared to let the next failure try again.
	        mResolvingConnectionFailure = false;
	      }
	    }

	    // Show the sign-in button
	    if (mListener != null)
	    	mListener.setShowSignInButton(true);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	    Log.d(TAG, "onConnected(): connected to Google APIs");
	    // Hide the sign-in button
	    if (mListener != null)
	    	mListener.setShowSignInButton(false);
	    
	    Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
	    if (p == null){
	      Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
	    } 
	    
	    // Unlock all unlock data
	    ArrayList<Integer> unlocks = mCacheData.Unlocks();
	    // Now connected, each cached id goes straight to the Games API through unlockAchievement,
	    // and the cached highest stardom is submitted the same way.
	    for (int i = 0; i < unlocks.size(); ++i)
	    	unlockAchievement(unlocks.get(i));
	    
	    updateLeaderboards(mCacheData.GetStardom());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
	    Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		// Reconnects right away when the connection is suspended.
		mGoogleApiClient.connect();
	}
	
	/** 
	 * Returns whether the client is connected.
	 */
	public boolean isSignedIn() {
	    return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}
	
	/**
	 * Offline cache. Unlocks are kept without duplicates, and the stardom value is the highest one
	 * stored.
	 */
	class CacheData
	{
		/**
		 * String resource ids of achievements unlocked while signed out, in the order first
		 * unlocked.
		 */
		private ArrayList<Integer> mUnlocks = new ArrayList<Integer>();
		/**
		 * Starts at 0, so a zero or negative score never replaces it.
		 */
		private long mMaxStardom;
		
		public CacheData()
		{
			
		}
		
	    public ArrayList<Integer> Unlocks()
	    {
	    	return mUnlocks;
	    }
		
		public void SetUnlock(int id)
		{
			if (!mUnlocks.contains(id))
				mUnlocks.add(id);
		}
		
	    /**
	     * The Integer parameter makes remove pick ArrayList.remove(Object), which drops the value
	     * rather than the element at that index.
	     */
	    public void Remove(Integer id)
	    {
	    	if (mUnlocks.contains(id))
	    		mUnlocks.remove(id);
	    }
	    
	    public void SetStardom(long stardom)
	    {
	    	if (stardom > mMaxStardom)
	    		mMaxStardom = stardom;
	    }
	    public long GetStardom()
	    {
	    	return mMaxStardom;
	    }
	};
	CacheData mCacheData = new CacheData();
	/**
	 * While signed out only the highest score is kept.
	 */
	public void updateLeaderboards(long stardomScore) {
		if (this.isSignedIn()) {
	        // The leaderboard ID is read from a string resource through the current activity.
	        Games.Leaderboards.submitScore(mGoogleApiClient, mActivity.getString(R.string.leaderboard_stardom), stardomScore);
		}
		else
		{
			mCacheData.SetStardom(stardomScore);
		}
		
	}

	/**
	 * Request code for the achievements and leaderboards screens; onActivityResult acts only on
	 * RC_SIGN_IN, so their results are ignored.
	 */
	private final static int RC_UNUSED = 5001;	  
	/**
	 * achievementId is a string resource id, such as a value from GetAchievementId, and is
	 * resolved to the Games achievement ID here.
	 */
	public void unlockAchievement(int achievementId) {
	    if (isSignedIn()) {
	        Games.Achievements.unlock(mGoogleApiClient, mActivity.getString(achievementId));
		}
		else
		{
			mCacheData.SetUnlock(achievementId);
		}
	}
	
	/**
	 * Needs a connected client; otherwise a simple dialog says achievements are not available.
	 */
	public void onShowAchievementsRequested() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
		} else {
		    BaseGameUtils.makeSimpleDialog(mActivity, mActivity.getString(R.string.achievements_not_available)).show();
		}
	}

	public void onShowLeaderboardsRequested() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
			                           RC_UNUSED);
		} else {
		 	BaseGameUtils.makeSimpleDialog(mActivity, mActivity.getString(R.string.leaderboards_not_available)).show();
		}
	}
	
	/**
	 * Maps a world and stage to an achievement string resource. World 1 has entries only for
	 * stages 1, 3 and 9, and any other world uses the second table, so world 2 stage 15 gives
	 * achievement_8 while world 1 stage 15 gives 0.
	 */
	public static int GetAchievementId(int world, int stagelevel)
	{
		if (world == 1)
		{
			if (stagelevel == 1)
			{
				return R.string.achievement_1;
			}
			else if (stagelevel == 3)
			{
				return R.string.achievement_2;
			}
			else if (stagelevel == 9)
			{
				return R.string.achievement_3;
			}
		}
		else
		{
			if (stagelevel == 11)
			{
				return R.string.achievement_4;
			}
			else if (stagelevel == 22)
			{
				return R.string.achievement_5;
			}
			else if (stagelevel == 23)
			{
				return R.string.achievement_6;
			}
			else if (stagelevel == 25)
			{
				return R.string.achievement_7;
			}
			else if (stagelevel == 15)
			{
				return R.string.achievement_8;
			}
			else if (stagelevel == 16)
			{
				return R.string.achievement_9;
			}
			else if (stagelevel == 17)
			{
				return R.string.achievement_10;
			}
			else if (stagelevel == 18)
			{
				return R.string.achievement_11;
			}
			else if (stagelevel == 19)
			{
				return R.string.achievement_12;
			}
			else if (stagelevel == 20)
			{
				return R.string.achievement_13;
			}
			else if (stagelevel == 21)
			{
				return R.string.achievement_14;
			}
			else if (stagelevel == 9)
			{
				return R.string.achievement_15;
			}
			else if (stagelevel == 10)
			{
				return R.string.achievement_16;
			}
		}
		
		return 0;	// ID : 0 means no achievement
	}
	
	
}
