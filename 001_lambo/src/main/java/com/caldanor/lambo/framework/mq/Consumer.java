/*
 * Runs a daemon thread that takes messages from the MQ client's queue and calls a Spring bean
 * method by reflection: TAGS names the bean, MQ_KEY names the method, and BODY holds the
 * serialized argument array. start launches the thread only when mq.use in /plantform.properties
 * is "true".
 */
package com.caldanor.lambo.framework.mq;

import com.alibaba.rocketmq.client.lcmq.MqFactory;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.framework.util.SerializableUtil;
import com.caldanor.lambo.framework.util.SpringContextUtil;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息消费者：mq.use=true时启动，以消息中的参数调用bean（TAGS）的方法（MQ_KEY）
 */
public class Consumer implements Runnable {
	private static Log log = LogFactory.getLog(Consumer.class);

	public void start() {
		if ("true".equals(PropertiesUtil.getString("mq.use", "/plantform.properties"))) {
			Thread thread = new Thread(this, "lambo-mq-consumer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run() {
		// Set first so that every method invoked on this thread can tell it runs as the consumer.
		ConsumerContext.setConsumerThreadEnable(true);
		while (true) {
			Map<String, Object> msg;
			try {
				msg = MqFactory.getQueue().take();
			} catch (InterruptedException e) {
				// Interruption is the only way out of the loop.
				return;
			}
			try {
				Object bean = SpringContextUtil.getBean((String) msg.get("TAGS"));
				Object[] args = (Object[]) SerializableUtil.deserialize((byte[]) msg.get("BODY"));
				for (Method method : bean.getClass().getMethods()) {
					// The first public method matching both name and argument count is called; if
					// none matches, the message is skipped.
					if (method.getName().equals(msg.get("MQ_KEY")) && method.getParameterCount() == args.length) {
						method.invoke(bean, args);
						break;
					}
				}
			} catch (Exception e) {
				// Each failure is logged with its message, and the loop moves on to the next one.
				log.error("消费消息出错：" + msg, e);
			}
		}
	}
}
