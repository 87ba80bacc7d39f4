package com.caldanor.lambo.framework.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多数据源事务注解
 */
@Target({ ElementType.METHOD })  
@Retention(RetentionPolicy.RUNTIME)  
@Documented  
public @interface DataSource {
	/**
	 * 数据源名称
	 */
	public String value() default "defaultDataSource";
}
