/*
 * Setup step contract: screen texts, account creation tied to accountId, and a finishing hook.
 */
package com.lanravik.lanravik.util;

public interface SetupStepAction {
	String getTitle();

    void createAccount(String name, String initials, String email,
                       long accountId);

    String getDescription();

	String getActionText();

	String getSkipText();

	void onFinish();
}
