package com.caldanor.lambo.framework.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制层分页处理注解
 */
@Target({ ElementType.METHOD })  
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PaginationController {
	
	/**
	 * webTable类型，默认为dataTables
	 */
	public String webTableType() default "dataTables";
	
}
