/*
 * Runs without the Spring context and starts stub servers on fixed ports: an XsmGateway on 18091
 * and an UnboundID in-memory directory on 18389. It then drives the clients, whose configuration
 * points at those ports, and stops each server in a finally block.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.util.LdapADUtil;
import com.caldanor.lambo.framework.util.LdapADUtil2;
import com.caldanor.lambo.framework.util.restclient.RestClientForXSM;
import com.caldanor.lambo.stubs.server.XsmGateway;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The XSM gateway client, and the AD directory (UnboundID's in-memory server stands in for AD).
 */
public class OutsideServicesIT {

	@Test
	public void restClientForXsmChecksTheTokenThenCallsTheService() throws Exception {
		// The gateway serves "xsm" and accepts the token xsm-token-c1, so client c1 is let through
		// and c2 gets 0001.
		XsmGateway gateway = new XsmGateway(18091, "xsm", "xsm-token-c1");
		try {
			JSONObject get = new JSONObject(new RestClientForXSM("xsm", "c1").doPost("orders/list", null));
			assertEquals("0000", get.getString("code"));
			assertEquals("GET /xsm/orders/list", get.getString("result"));
			JSONObject post = new JSONObject(new RestClientForXSM("xsm", "c1").doPost("orders/find", Collections.singletonMap("name", "茶叶")));
			assertEquals("POST /xsm/orders/find name=茶叶", post.getString("result"));
			assertEquals("0001", new JSONObject(new RestClientForXSM("xsm", "c2").doPost("orders/list", null)).getString("code"));
		} finally {
			// Stopping in finally frees the port for later runs.
			gateway.stop();
		}
	}

	@Test
	public void adUsersValidateAndAnswerTheirAttributes() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=lambo,dc=local");
		// The bind account the AD utilities use for their searches.
		config.addAdditionalBindCredentials("cn=admin,dc=lambo,dc=local", "ldap-admin");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 18389));
		config.setSchema(null); // AD's sAMAccountName
		config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH); // as AD: no anonymous search
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=lambo,dc=local", "objectClass: top", "objectClass: domain", "dc: lambo");
		directory.add("dn: ou=users,dc=lambo,dc=local", "objectClass: organizationalUnit", "ou: users");
		// The one user, found by sAMAccountName zhangsan with password pw-zhang.
		directory.add("dn: cn=Zhang San,ou=users,dc=lambo,dc=local", "objectClass: person", "cn: Zhang San", "sn: Zhang",
				"name: Zhang San", "sAMAccountName: zhangsan", "mail: zhangsan@lambo.local", "l: Jinan", "userPassword: pw-zhang");
		directory.startListening();
		try {
			LdapADUtil ad = LdapADUtil.getInstance();
			assertTrue(ad.validateUser("zhangsan", "pw-zhang"));
			assertFalse(ad.validateUser("zhangsan", "wrong"));
			assertFalse(ad.validateUser("zhangsan", ""));
			// getUserInfo answers the user's attributes, and null for a wrong password or an
			// unknown account.
			Map info = ad.getUserInfo("zhangsan", "pw-zhang");
			assertEquals("zhangsan@lambo.local", info.get("mail"));
			assertEquals("Jinan", info.get("l"));
			assertNull(ad.getUserInfo("zhangsan", "wrong"));
			assertNull(ad.getUserInfo("lisi", "pw-zhang"));

			LdapADUtil2 ad2 = new LdapADUtil2();
			assertTrue(ad2.validateUser("zhangsan", "pw-zhang"));
			assertFalse(ad2.validateUser("zhangsan", null));
			assertEquals("Zhang San", ad2.getUserInfo("zhangsan", "pw-zhang").get("name"));
			assertNull(ad2.getUserInfo("zhangsan", "wrong"));
			// ad2 is a new instance and is closed here; the shared LdapADUtil instance is left
			// open.
			ad2.closeLdap();
		} finally {
			// true also closes open client connections.
			directory.shutDown(true);
		}
	}
}
