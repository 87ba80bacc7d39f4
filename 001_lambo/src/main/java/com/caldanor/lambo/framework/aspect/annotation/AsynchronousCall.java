package com.caldanor.lambo.framework.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 异步调用注解
 */
@Target({ ElementType.METHOD })  
@Retention(RetentionPolicy.RUNTIME)  
@Documented  
public @interface AsynchronousCall {
	/**
	 * 调用方式：true：以消息异步调用 false：以Annotation path定义的目的机进行同步调用
	 */
	public boolean sendToMq() default true;

}
