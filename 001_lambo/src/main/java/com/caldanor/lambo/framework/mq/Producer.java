/*
 * Offers a message map to the queue from MqFactory; offer returns false instead of blocking when
 * the queue refuses it.
 */
package com.caldanor.lambo.framework.mq;

import com.alibaba.rocketmq.client.lcmq.MqFactory;

import java.util.Map;

/**
 * 消息发送
 */
public class Producer {

	/**
	 * @param msg TOPIC、TAGS、MQ_KEY、QUERY_ID、BODY
	 * @return MQ客户端接收了消息时为true
	 */
	public static boolean sendMsg(Map<String, Object> msg) {
		return MqFactory.getQueue().offer(msg);
	}
}
