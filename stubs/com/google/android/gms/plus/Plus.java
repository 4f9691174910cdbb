/*
 * Stand-in for Google Play services' Plus API names (see Games): the API and its sign-in scope.
 */
package com.google.android.gms.plus;

public final class Plus {
	/**
	 * A plain string here. Play services' Plus.API is an Api object.
	 */
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
