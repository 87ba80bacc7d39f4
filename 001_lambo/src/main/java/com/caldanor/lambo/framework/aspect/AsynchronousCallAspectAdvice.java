/*
 * Intercepts public methods marked @AsynchronousCall and, when the mq.use property reads "true"
 * and the annotation's sendToMq flag is set, sends the call to a message queue instead of running
 * it. The message carries a topic built from the module name, the @Service bean id as tag, the
 * method name as key, an optional per-thread modulo key and the serialized arguments. Calls made
 * on a consumer thread, and every case that cannot be routed to the queue, run the target method
 * directly.
 */
package com.caldanor.lambo.framework.aspect;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.rocketmq.client.lcmq.MqFactory;
import com.caldanor.lambo.framework.aspect.annotation.AsynchronousCall;
import com.caldanor.lambo.framework.mq.ConsumerContext;
import com.caldanor.lambo.framework.mq.Producer;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.framework.util.SerializableUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Aspect
@Component
public class AsynchronousCallAspectAdvice {
	private static Log log = LogFactory.getLog(AsynchronousCallAspectAdvice.class);
	/**
	 * Module name cached in a static field after the first getModuleName call and reused for every
	 * later message.
	 */
	private static String _moduleName = null;

	@Around("com.caldanor.lambo.framework.aspect.pointcut.SystemArchitecture.anyPublicMethod()" + "&& @annotation(asynchronousCall)")
	public Object sendToMq(ProceedingJoinPoint jp, AsynchronousCall asynchronousCall) throws Throwable {

		Object[] args = jp.getArgs();
		if (log.isDebugEnabled()) { // 打印传入日志 args
			log.debug("AsynchronousCall--in args:" + JSONObject.toJSON(args));
		}

		// A consumer thread is already running a queued call, so sending it to the queue again
		// would repeat it; it runs locally instead.
		if (ConsumerContext.isConsumerThreadEnable()) {
			if (log.isDebugEnabled()) {
				log.debug("AsynchronousCall--running in ConsumerThread!");
			}
			return jp.proceed(args);
		}

		String process = null;
		try {
			// Any failure reading the property leaves process null, which turns queueing off for
			// this call.
			process = PropertiesUtil.getString("mq.use", "/plantform.properties");
		} catch (Exception e) {
			log.error("get mq.use error:", e);
		}
		if (process != null && process.equals("true")) {
			if (asynchronousCall.sendToMq()) {
				try {
					// The @Service value names the bean to address in the message; a target class
					// without @Service cannot be named and runs locally.
					Service service = jp.getTarget().getClass().getAnnotation(Service.class);
					if (service == null) {
						return jp.proceed(args);
					}
					String beanId = service.value();
					if (beanId == null) {
						return jp.proceed(args);
					}
					String method = jp.getSignature().getName();
					if (log.isDebugEnabled()) {
						log.debug("AsynchronousCall--moduleName:" + getModuleName());
						log.debug("AsynchronousCall--beanId:" + beanId);
						log.debug("AsynchronousCall--method:" + method);
					}

					if (log.isDebugEnabled()) { // 打印传出日志 args
						log.debug("AsynchronousCall--out args:" + JSONObject.toJSON(args));
					}
					Map<String, Object> msg = new HashMap<String, Object>();
					
					// A non-empty gray scale value adds a suffix to the topic: module LAMBO with
					// value G1 gives topic LAMBO_G1.
					if (MqFactory.getGaryScale() != null && !MqFactory.getGaryScale().equals("")) {
						msg.put("TOPIC", getModuleName().toUpperCase() + "_" + MqFactory.getGaryScale());
					} else {
						msg.put("TOPIC", getModuleName().toUpperCase());
					}
					
					msg.put("TAGS", beanId);
					msg.put("MQ_KEY", method);

					// 线程级别设置了消息发送的ModuloKey
					int queryId = ConsumerContext.getMqModuloKey();
					if (queryId > 0) {
						msg.put("QUERY_ID", String.valueOf(queryId));
						// Resetting the key to 0 makes it apply to this one message only.
						ConsumerContext.setMqModuloKey(0);
					}

					msg.put("BODY", SerializableUtil.serialize(args));
					boolean success = Producer.sendMsg(msg);
					if (log.isDebugEnabled()) {
						log.debug("AsynchronousCall--success:" + success);
					}
					// A sent message returns Boolean true in place of the method's own result; a
					// failed send falls back to a local call.
					if (success) {
						return true;
					} else {
						return jp.proceed(args);
					}
				} catch (Exception e) {
					log.error("AsynchronousCall--error:", e);
					throw e;
				}
			}
		}
		return jp.proceed(args);
	}

	private String getModuleName() {
		if (_moduleName == null) {
			// Keeps the resource path before "!" and takes the fourth segment from the end, cut at
			// its first dot: for file:/opt/app/lambo-web.war/WEB-INF/lib/lambo.jar that segment is
			// lambo-web.war, giving LAMBO-WEB. A non-null SN system property replaces this name.
			String[] paths = AsynchronousCallAspectAdvice.class.getResource("AsynchronousCallAspectAdvice.class").getPath().split("!")[0].split("/");
			String moduleName = paths[paths.length - 4].split("\\.")[0];
			String SN = System.getProperty("SN");
			if (SN == null) {
				_moduleName = moduleName.toUpperCase();
			} else {
				_moduleName = SN.toUpperCase();
			}
		}
		return _moduleName;
	}
}
