package com.caldanor.lambo.framework.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OpenAPI用户信息注解
 */
@Target({ ElementType.METHOD })  
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OpenApi {
	
	/**
	 * 权限验证参数
	 */
	public String require() default "";
	
	/**
	 * 权限认证类型
	 */
	public String authType() default "";

}
