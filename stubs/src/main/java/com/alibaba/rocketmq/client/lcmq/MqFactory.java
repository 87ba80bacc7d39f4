package com.alibaba.rocketmq.client.lcmq;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the lcmq MQ client (outside code that cannot be had): one in-process queue
 * between the producer and the consumer of this module.
 */
public class MqFactory {
	private static final BlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<Map<String, Object>>();

	/**
	 * 灰度发布标识：系统参数gray_scale
	 */
	public static String getGaryScale() {
		return System.getProperty("gray_scale");
	}

	public static BlockingQueue<Map<String, Object>> getQueue() {
		return queue;
	}
}
