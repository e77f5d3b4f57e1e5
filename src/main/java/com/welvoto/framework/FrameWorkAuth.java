/*
 * Signs in with Google once and shares the result, handing callers the account id or ID token.
 * Requests go through one OnDoneActionsQueue: the first builds a GoogleApiClient and starts the
 * sign-in activity. onActivityResult, which the host activity must forward to, then stores the
 * returned intent and calls doneActive so queued requests read it. A failed sign-in stores null,
 * so callbacks receive null.
 */
package com.welvoto.framework;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welvoto.lastlimit.LastApp;
import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;
import com.welvoto.support.Delegate;
import com.welvoto.support.DelegateData;
import com.welvoto.support.OnDoneActionsQueue;

public class FrameWorkAuth {

	public static final FrameWorkAuth instance = new FrameWorkAuth();

	private static int RC_SIGN_IN = 9001;

	/**
	 * True once a sign-in result has arrived, success or failure; cleared as a new sign-in starts.
	 */
	private boolean authGoogleApiClientInit = false;
	private Intent authResultIntent = null;
	private GoogleApiClient authGoogleApiClient = null;

	private OnDoneActionsQueue authGoogleApiClientQueue = new OnDoneActionsQueue();

	private FrameWorkAuth() {}

	private void getAuthResultIntent(final boolean connectIfNeeded, final DelegateData<Intent> onDone) {
		authGoogleApiClientQueue.addAction(new OnDoneActionsQueue.Action() {

			@Override
			public void action(final Delegate onDoneAction) {
				// Reuses the stored intent if a result exists and either a client remains or no
				// connection is wanted; a failed sign-in nulls the client, so connecting requests
				// retry.
				if (authGoogleApiClientInit && (authGoogleApiClient != null || !connectIfNeeded)) {
					onDone.execute(authResultIntent);
					onDoneAction.execute();
				} else {
					// Queued before launching sign-in so it runs after onActivityResult calls
					// doneActive, delivering whatever intent that stored; this branch leaves its
					// own onDoneAction uncalled.
					authGoogleApiClientQueue.addAction(new OnDoneActionsQueue.Action() {

						@Override
						public void action(final Delegate onDoneAction) {
							onDone.execute(authResultIntent);
							onDoneAction.execute();
						}
					});
					authGoogleApiClientInit = false;
					final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestId()
							.requestEmail()
							.requestIdToken(LastApp.instance.getApplicationContext().getString(R.string.google_api_signin_client_token))
							.build();
					authGoogleApiClient = new GoogleApiClient.Builder(LastLimitActivity.instance)
							.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
							.build();
					final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(authGoogleApiClient);
					LastLimitActivity.instance.startActivityForResult(signInIntent, RC_SIGN_IN);
				}
			}
		});
	}

	/**
	 * Returns true for any sign-in request code, even a result ignored because one was already
	 * recorded, and false otherwise.
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		final boolean res;
		if (requestCode == RC_SIGN_IN) {
			if (!authGoogleApiClientInit) {
				final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
				if (result != null && result.isSuccess()) {
					authResultIntent = intent;
					authGoogleApiClientInit = true;
					authGoogleApiClientQueue.doneActive(null);
				} else {
					authResultIntent = null;
					authGoogleApiClient = null;
					authGoogleApiClientInit = true;
					authGoogleApiClientQueue.doneActive(null);
				}
			}
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public void getAccountId(final DelegateData<String> onDone) {
		getAuthResultIntent(true, new DelegateData<Intent>() {

			@Override
			public void execute(final Intent data) {
				// Null data, from a failed sign-in, gives null instead of an id.
				onDone.execute(data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount().getId());
			}
		});
	}

	public void getAuthToken(final DelegateData<String> onDone) {
		getAuthResultIntent(true, new DelegateData<Intent>() {

			@Override
			public void execute(final Intent data) {
				onDone.execute(data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount().getIdToken());
			}
		});
	}
}
