/*
 * Around advice for public methods annotated with PaginationService. It sets the current thread's
 * PageContext paginationService flag for the duration of the call, which is the flag
 * PaginationInterceptor checks.
 */
package com.caldanor.lambo.framework.aspect;

import com.caldanor.lambo.framework.aspect.annotation.PaginationService;
import com.caldanor.lambo.framework.page.PageContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * 标记正在执行@PaginationService方法，其中的查询由PaginationInterceptor分页
 */
@Aspect
@Component
public class PaginationServiceAspectAdvice {

	@Around("com.caldanor.lambo.framework.aspect.pointcut.SystemArchitecture.anyPublicMethod()" + "&& @annotation(paginationService)")
	public Object paginationService(ProceedingJoinPoint jp, PaginationService paginationService) throws Throwable {
		PageContext context = PageContext.getContext();
		// The previous value is saved rather than assumed false. When one annotated method calls
		// another, the inner return then leaves the outer call still flagged, and the finally
		// restores the flag even when the call throws.
		boolean outer = context.isPaginationService();
		context.setPaginationService(true);
		try {
			return jp.proceed();
		} finally {
			context.setPaginationService(outer);
		}
	}
}
