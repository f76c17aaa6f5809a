/*
 * Pairs an error code with its message text; both are plain strings and stay null until set.
 */
package id.co.zenlabex.btn.rekon.domain;

/** An error answered to the browser as JSON. */
public class ErrorMessage {

	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
