/*
 * Unchecked exception DownloadThread throws when a downloaded file's digest differs from the
 * expected value; constructors forward message and cause.
 */
package com.caldanor.lambo.framework.datasync.exception;

public class DigestAlgorithmException extends RuntimeException  {
	public DigestAlgorithmException() {
	}

	public DigestAlgorithmException(String message) {
		super(message);
	}

	public DigestAlgorithmException(Throwable cause) {
		super(cause);
	}

	public DigestAlgorithmException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
