package com.selvara.modelwebclient.remote.arraycontrollers;

/**
 * Error handed to completion blocks: the cause or a message, and an optional status code (0 unless set).
 */
public class RippleError {

	private Throwable	cause			= null;
	private String		errorMessage	= null;
	private int			code			= 0;

	public RippleError(Throwable cause) {
		this.cause = cause;
	}

	public RippleError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The message if one was set, else the cause's message.
	 */
	public final String getReadableErrorMessage() {
		String message = this.errorMessage;
		if (message == null && this.cause != null) {
			// getLocalizedMessage can be null; toString then still gives at least the class name,
			// so a set cause always yields text.
			message = this.cause.getLocalizedMessage() != null ? this.cause.getLocalizedMessage() : this.cause.toString();
		}
		// Null only when neither a message nor a cause was given.
		return message;
	}

	public final int getCode() {
		return this.code;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "RippleError [code=" + this.code + ", message=" + this.getReadableErrorMessage() + "]";
	}
}
