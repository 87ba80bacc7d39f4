/*
 * Checks directory user credentials using a bind account, URL and base DN read from
 * ldap.properties. The constructor opens one admin connection held in ctx. getUserDN and
 * getUserInfo search under basedn by sAMAccountName through that connection. validateUserDN then
 * tries a separate bind with the found DN and the user's password. closeLdap sets ctx to null, so
 * every search or validation must happen before it.
 */
package com.caldanor.lambo.framework.util;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapADUtil2 {
	// url 地址
    private String url ;
    // 管理员dn
    private String binddn  ;
    // 密码
    private String bindPassword  ;
    // 域
    private String basedn  ; 
    
    /**
     * Admin connection opened by the constructor and shared by every search; validateUserDN also
     * reads its environment to build the user bind.
     */
    private LdapContext ctx = null;

    public LdapADUtil2() {
    	Properties properties = null;
		// The file is read from the classpath root as UTF-8; a missing or unreadable file ends
		// construction with IllegalStateException.
		try (InputStreamReader in = new InputStreamReader(LdapADUtil2.class.getResourceAsStream("/ldap.properties"),"UTF-8")) {
			properties = new Properties();
			properties.load(in);
		} catch (Exception e1) {
			throw new IllegalStateException("读取ldap.properties失败", e1);
		}
		  
		// Missing keys leave the matching field null; nothing here checks them before the bind is
		// attempted.
		url = properties.getProperty("url");
		basedn = properties.getProperty("baseDN");
		binddn = properties.getProperty("bindDN");
		bindPassword = properties.getProperty("bindPassword");
        Hashtable HashEnv = new Hashtable();
        HashEnv.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong),一般采用simple
        HashEnv.put(Context.SECURITY_PRINCIPAL, binddn ); // AD的用户名
        HashEnv.put(Context.SECURITY_CREDENTIALS, bindPassword); // AD的密码
        HashEnv.put(Context.INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory"); // LDAP工厂类
        HashEnv.put(Context.PROVIDER_URL, url );
        try {
            // Creating the context connects and binds at once, so a wrong bind DN, a wrong
            // password or an unreachable URL fails construction here.
            ctx = new InitialLdapContext(HashEnv, null);
        } catch (NamingException e) {
            throw new IllegalStateException("连接LDAP失败：" + url, e);
        }
        
    }
    
    /**
     * Call once, after the last search or validation; a close failure is only printed and leaves
     * ctx set.
     */
    public void closeLdap(){
    	try {
			ctx.close();
			ctx = null;
		} catch (NamingException e) {
			e.printStackTrace();
		}
    }

    /**
     * type is the objectClass value and filter the attribute name, both placed raw into the
     * filter; only name is escaped. With no match or a failed search, dn stays null and the result
     * becomes "null," plus basedn.
     */
    private String getUserDN(String type,String filter,String name) {
    	String dn=null;
    	String userName=name;
    	if(userName==null){
    		userName="";
    	}
    	String company="";
        try {
            String searchBase = basedn;
            // For type "*", filter "sAMAccountName" and name "jdoe", the filter becomes
            // "(&(objectClass=*)(sAMAccountName=jdoe))".
            String searchFilter = "(&(objectClass="+type+")("+filter+"="+LdapADUtil.escapeLdapFilter(name)+"))";
            SearchControls searchCtls = new SearchControls();
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String returnedAtts[] = { "name" }; // 定制返回属性
            searchCtls.setReturningAttributes(returnedAtts);
            // Subtree search under basedn; each SearchResult name is relative to that base, which
            // is why basedn is appended on return.
            NamingEnumeration answer = ctx.search(searchBase, searchFilter,searchCtls);
            int totalResults = 0;
            int rows=0;
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                rows++;
                // If several entries match, the last one returned by the server decides the DN.
                dn = sr.getName();
                Attributes Attrs = sr.getAttributes();                
                if (Attrs != null) {
                    try {
                        for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
                            Attribute Attr = (Attribute) ne.next();
                            for (NamingEnumeration e = Attr.getAll(); e.hasMore();totalResults++) {                            	
                            	company = e.next().toString();
                            }
                        }
                    } catch (NamingException e) {
                        System.err.println("Throw Exception : " + e);
                    }
                }
            }            
            
        } catch (NamingException e) {
            e.printStackTrace();
            System.err.println("Throw Exception : " + e);
        }
        // Example: a match "CN=Jo,OU=Staff" under base "DC=ex,DC=com" gives
        // "CN=Jo,OU=Staff,DC=ex,DC=com".
        return dn+","+basedn;
    }

	/**
	 * The DN is looked up by sAMAccountName for any object class, and the result of the bind with
	 * that DN and password is returned.
	 */
	public boolean validateUser(String user, String password) {
		// 空密码会导致匿名绑定成功，直接视为验证失败
		if (password == null || password.length() == 0) {
			return false;
		}
		return validateUserDN(user, password, getUserDN("*", "sAMAccountName", user));
	}


	/**
	 * Returns the requested attributes of the matched entry, but only if the user can bind with
	 * the given password. It returns null for a null or empty user, for no match, or for a failed
	 * bind.
	 */
	public Map getUserInfo(String user, String password) {
		String dn = null;
		Map rtnMap = new HashMap();
		if(user!=null&&!"".equals(user)){
	        try {
	            String searchBase = basedn;
	            String searchFilter = "(&(objectClass=*)(sAMAccountName="+LdapADUtil.escapeLdapFilter(user)+"))";
	            SearchControls searchCtls = new SearchControls();
	            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	            // Only these attributes are requested, so an attribute the entry lacks is absent
	            // from the map rather than mapped to an empty string.
	            String returnedAtts[] = { "name","whenCreated","mail","st","company","telephoneNumber","mobile","department","streetAddress","l"}; // 定制返回属性
	            searchCtls.setReturningAttributes(returnedAtts);
	            NamingEnumeration answer = ctx.search(searchBase, searchFilter,searchCtls);
	            int totalResults = 0;
	            int rows=0;
	            while (answer.hasMoreElements()) {
	                SearchResult sr = (SearchResult) answer.next();
	                rows++;
	                dn = sr.getName();
	                Attributes Attrs = sr.getAttributes();                
	                if (Attrs != null) {
	                    try {
	                        for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
	                            Attribute Attr = (Attribute) ne.next();
	                            String tmpKey = Attr.getID().toString();	      
	                            // The key is stored before its values are read, so it keeps an
	                            // empty string if reading the values throws.
	                            rtnMap.put(tmpKey, "");
	                            String tmpValue = "";
	                            for (NamingEnumeration e = Attr.getAll(); e.hasMore();totalResults++) {   
	                            	// Multi-valued attributes are joined with commas: values "a"
	                            	// and "b" build ",a,b".
	                            	tmpValue += ","+e.next().toString();
	                            }
	                            if(tmpValue.length() > 0){
	                            	// Drops the leading comma, turning ",a,b" into "a,b".
	                            	tmpValue = tmpValue.substring(1,tmpValue.length());
	                            }
	                            rtnMap.put(tmpKey, tmpValue);
	                        }
	                    } catch (NamingException e) {
	                        System.err.println("Throw Exception : " + e);
	                    }
	                }
	            }            
	            
	        } catch (NamingException e) {
	            e.printStackTrace();
	            System.err.println("Throw Exception : " + e);
	        }
	        // A null dn means the search found nothing or failed; the relative name is made
	        // absolute the same way getUserDN does it.
	        if( dn != null && validateUserDN(user, password, dn+","+basedn)){
	        	return rtnMap;
	        }else{
	        	return null;
	        }
		}else{
			return null;
		}
	}
	
	
	/**
	 * Binds as the given DN with the password, using the admin connection's other settings such as
	 * the URL and factory. Any NamingException, including rejected credentials, yields false.
	 */
	public boolean validateUserDN(String user, String password , String dn) {
		boolean valide = false;
		// 空密码会导致匿名绑定成功，直接视为验证失败
		if (password == null || password.length() == 0) {
			return false;
		}
		String userDN=dn;
		try {
			// 以用户身份另建连接验证，管理员连接不变
			Hashtable userEnv = ctx.getEnvironment();
			userEnv.put(Context.SECURITY_PRINCIPAL, userDN);
			userEnv.put(Context.SECURITY_CREDENTIALS, password);
			// Success of the bind is the only thing checked, so the user context is closed right
			// away.
			new InitialLdapContext(userEnv, null).close();
			valide = true;
		} catch (AuthenticationException e) {
			valide = false;
		} catch (NamingException e) {
			valide = false;
		}
		return valide;
	}

    /**
     * Manual check: connects with ldap.properties, prints the attribute map or null, then closes
     * the admin connection.
     */
    public static void main(String[] args) {
		
        LdapADUtil2 ad = new LdapADUtil2();
        System.out.println(ad.getUserInfo("demo_user","PASSWORD_PLACEHOLDER"));
        ad.closeLdap();
    }
}
