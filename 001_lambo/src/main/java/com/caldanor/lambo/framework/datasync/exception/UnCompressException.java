/*
 * Unchecked exception for decompression failures; each constructor simply forwards its message and
 * cause to RuntimeException.
 */
package com.caldanor.lambo.framework.datasync.exception;

public class UnCompressException extends RuntimeException {
	public UnCompressException() {
	}

	public UnCompressException(String message) {
		super(message);
	}

	public UnCompressException(Throwable cause) {
		super(cause);
	}

	public UnCompressException(String message, Throwable cause) {
		super(message, cause);
	}

}
