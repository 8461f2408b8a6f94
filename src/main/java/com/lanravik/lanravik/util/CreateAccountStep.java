package com.lanravik.lanravik.util;

/**
 * Title, description and account creation call for one kind of first account.
 */
public interface CreateAccountStep {
	String getTitle();

	void createAccount(String accountName, String name,
                       String email, String password,
                       String confirmPassword);

	String getDescription();
}
