/*
 * Immutable success flag with a message for logs.
 */
package com.selbevel.twineffect.cloneyourself.util.billing;

/**
 * Outcome of a billing request.
 */
public class Result {
	private final boolean success;
	private final String message;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		// Success with "Item owned" prints "Success: Item owned".
		return (success ? "Success: " : "Failure: ") + message;
	}
}
