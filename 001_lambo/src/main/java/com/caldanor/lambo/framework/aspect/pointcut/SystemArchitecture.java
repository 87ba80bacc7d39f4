/*
 * Declares shared AspectJ pointcuts with no advice of their own, so other aspects can refer to
 * them by method name.
 */
package com.caldanor.lambo.framework.aspect.pointcut;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 切面共用的切入点
 */
@Aspect
public class SystemArchitecture {

	@Pointcut("execution(public * *(..))")
	public void anyPublicMethod() {
	}

	@Pointcut("@within(org.springframework.stereotype.Controller)")
	public void globalControllerLayer() {
	}
}
