/*
 * Unchecked exception DownloadThread throws when creating the target folder or copying the URL
 * stream fails, wrapping any IOException as cause.
 */
package com.caldanor.lambo.framework.datasync.exception;

public class FileDownloadException extends RuntimeException {
	
	public FileDownloadException() {
	}

	public FileDownloadException(String message) {
		super(message);
	}

	public FileDownloadException(Throwable cause) {
		super(cause);
	}

	public FileDownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
