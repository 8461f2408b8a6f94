/*
 * Defines a first-account setup step: a title, a description and a five-field createAccount call.
 */
package com.lanravik.lanravik.util;

public interface CreateAccountStep {
	String getTitle();

	void createAccount(String company, String name,
                       String initials, String email,
                       String password);

	String getDescription();
}
