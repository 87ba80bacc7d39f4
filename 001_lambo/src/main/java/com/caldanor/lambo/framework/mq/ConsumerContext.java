/*
 * Holds per-thread message flags: Consumer sets the consumer-thread flag on its own thread, and
 * the getters return false or 0 on any thread where nothing was set.
 */
package com.caldanor.lambo.framework.mq;

/**
 * 按线程保持消息相关标记：是否为消费者线程，发送消息的ModuloKey
 */
public class ConsumerContext {

	private static ThreadLocal<Boolean> consumerThreadEnable = new ThreadLocal<Boolean>();
	private static ThreadLocal<Integer> mqModuloKey = new ThreadLocal<Integer>();

	public static boolean isConsumerThreadEnable() {
		return Boolean.TRUE.equals(consumerThreadEnable.get());
	}

	public static void setConsumerThreadEnable(boolean enable) {
		consumerThreadEnable.set(enable);
	}

	public static int getMqModuloKey() {
		Integer key = mqModuloKey.get();
		return key == null ? 0 : key;
	}

	public static void setMqModuloKey(int key) {
		mqModuloKey.set(key);
	}
}
