/*
 * Subclass of the shared SMS join screen that always reports the user as an adult.
 */
package com.teltevex.watchcop.login;

public class JoinSMSActivity extends com.teltevex.necon.login.JoinSMSActivity {
	@Override
	protected boolean isUserAdult() {
		return true;
	}
}
