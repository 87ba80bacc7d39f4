package org.loushang.bsp.sso.client.util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.loushang.bsp.bean.User;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the Loushang ST token consumer (a sign-in service, not rebuilt): a token is the XML
 * &lt;token key="..."&gt;&lt;userId&gt;..&lt;/userId&gt;...&lt;/token&gt;; it is accepted when its key is the given one,
 * and each child element sets the User property of that name.
 */
public class TokenConsumerUtil {

	public static User verifyToken(String token, String charset, String key) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(token.getBytes(charset))).getDocumentElement();
		if (!key.equals(root.getAttribute("key"))) {
			throw new SecurityException("token refused");
		}
		User user = new User();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				String name = node.getNodeName();
				Method setter = User.class.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class);
				setter.invoke(user, node.getTextContent());
			}
		}
		return user;
	}
}
