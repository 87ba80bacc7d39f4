/*
 * Converts objects to and from Java serialization bytes entirely in memory. Both methods log
 * errors and return null instead of throwing. A caller therefore cannot tell a failure from a
 * serialized null.
 */
package com.caldanor.lambo.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @Description : 提供java对象和byte之间的转换
 *  
 *
 */
public class SerializableUtil {
	private static Log log = LogFactory.getLog(SerializableUtil.class);

	/**
	 * The object graph must be Serializable; otherwise the NotSerializableException, an
	 * IOException, is logged and null is returned.
	 */
	public static byte[] serialize(Object object) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;

		byte[] bytes = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			bytes = baos.toByteArray();
		} catch (IOException e) {
			log.error("serialize fail:" + e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				log.error("serialize fail:" + e);
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				log.error("serialize fail:" + e);
			}
		}
		return bytes;
	}

	/**
	 * The stored class must be loadable here, or ClassNotFoundException is logged and null
	 * returned.
	 */
	public static Object deserialize(byte[] bytes) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		Object object = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (StreamCorruptedException e) {
			log.error("deserialize fail:" + e);
		} catch (ClassNotFoundException e) {
			log.error("deserialize fail:" + e);
		} catch (IOException e) {
			log.error("deserialize fail:" + e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				log.error("deserialize fail:" + e);
			}
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				log.error("deserialize fail:" + e);
			}
		}
		return object;
	}
}
