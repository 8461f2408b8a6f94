/*
 * Enumerates action kinds, each mapped to a one-letter code; MessageAction matches that code
 * against its action_type column.
 */
package com.lanravik.lanravik.data;

public enum ActionType {

	ACTION_TYPE_ASSISTANT("A"),
	ACTION_TYPE_BOSS("B"),
	ACTION_TYPE_ADD_A_CALL("C"),
	ACTION_TYPE_INVISIBLE("I"),
	ACTION_TYPE_STANDARD("S");

	private String code;

	private ActionType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
