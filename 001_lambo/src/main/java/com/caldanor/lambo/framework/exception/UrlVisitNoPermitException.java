/*
 * Checked exception whose only state is the message handed to its superclass.
 */
package com.caldanor.lambo.framework.exception;

/**
 * 
 * url无权限访问时抛出的异常
 * 
 */
public class UrlVisitNoPermitException extends Exception {

	public UrlVisitNoPermitException(String msg){
		super(msg);
	}

}
