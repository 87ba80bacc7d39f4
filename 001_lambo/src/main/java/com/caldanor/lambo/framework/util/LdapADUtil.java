/*
 * Connects to an Active Directory server over LDAP, using settings from /ldap.properties and a
 * service account bind. It keeps that one connection in a lazily created singleton. Callers check
 * a user's password by searching for the account's DN with the shared connection and then opening,
 * and at once closing, a separate connection bound as that DN. getUserInfo combines both steps and
 * returns selected attributes only when the bind succeeds. Account names are escaped before they
 * are placed in search filters.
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

/**
 * 按域账号登录AD认证并获取相关信息工具类<br>
 * 
 */

public class LdapADUtil {
    
    private String url;
    private String binddn;
    private String bindPassword;
    private String basedn;

    /**
     * Shared service-account connection used for every search. It stays null if the constructor's
     * bind failed.
     */
    private LdapContext ctx = null;

    /**
     * Created on the first getInstance call; synchronized so that only one instance is built.
     */
    private static LdapADUtil instance;

    /**
     * 构造方法
     * 
     */
    private LdapADUtil() {
        Properties properties = null;
        try (InputStreamReader in =
                    new InputStreamReader(LdapADUtil.class.getResourceAsStream("/ldap.properties"), "UTF-8")) {
            properties = new Properties();
            properties.load(in);
        } catch (Exception e1) {
            throw new IllegalStateException("读取ldap.properties失败", e1);
        }
        // 获取配置信息
        url = properties.getProperty("url");
        basedn = properties.getProperty("baseDN");
        binddn = properties.getProperty("bindDN");
        bindPassword = properties.getProperty("bindPassword");

        Hashtable HashEnv = new Hashtable();
        HashEnv.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong)
        HashEnv.put(Context.SECURITY_PRINCIPAL, binddn); // AD User
        HashEnv.put(Context.SECURITY_CREDENTIALS, bindPassword); // AD Password
        HashEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        HashEnv.put(Context.PROVIDER_URL, url); // AD的URL

        // A bind failure is only printed; the constructor still returns, with ctx left null.
        try {
            ctx = new InitialLdapContext(HashEnv, null);
        } catch (NamingException e) {
            e.printStackTrace();
            System.err.println("Throw Exception : " + e);
        }
    }

    /**
     * 获取实例类
     * 
     * @return
     */
    public static synchronized LdapADUtil getInstance() {
        if (instance == null) {
            instance = new LdapADUtil();
        }
        return instance;
    }

    /**
     * 关闭LDAP连接
     */
    private void closeLdap() {
        try {
            ctx.close();
        } catch (NamingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义LDAP过滤器中的特殊字符
     */
    static String escapeLdapFilter(String value) {
        // Escapes the five filter-special characters as a backslash plus two hex digits, so
        // "a*(b)" becomes "a\2a\28b\29". Null is returned unchanged.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 通过域账号获取在AD中的DN
     * 
     * @param type
     * @param filter
     * @param name
     * @return
     */
    private String getUserDN(String type, String filter, String name) {

        String dn = null;
        String userName = name;
        if (userName == null)
            userName = "";
        String company = "";

        try {

            // 开始查询用户是否存在
            String searchBase = basedn;
            // Only name is escaped; type and filter are placed in the filter as given. For
            // example, type "*", filter "sAMAccountName" and name "jdoe" give
            // "(&(objectClass=*)(sAMAccountName=jdoe))".
            String searchFilter = "(&(objectClass=" + type + ")(" + filter + "=" + escapeLdapFilter(name) + "))";

            SearchControls searchCtls = new SearchControls();
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String returnedAtts[] = { "name" }; // 定制返回属性
            searchCtls.setReturningAttributes(returnedAtts); // 设置返回属性集

            NamingEnumeration answer = ctx.search(searchBase, searchFilter, searchCtls);
            int totalResults = 0;
            int rows = 0;
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                rows++;
                // If several entries match, the last one's name is kept.
                dn = sr.getName();
                Attributes Attrs = sr.getAttributes();

                if (Attrs != null) {
                    try {
                        for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
                            Attribute Attr = (Attribute) ne.next();
                            for (NamingEnumeration e = Attr.getAll(); e.hasMore(); totalResults++) {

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
        // SearchResult names are relative to the search base, so basedn is appended to form the
        // full DN.
        return dn + "," + basedn;
    }

    /**
     * 验证用户名密码是否正确
     * 
     * @param user
     * @param password
     * @return
     */
    public boolean validateUser(String user, String password) {
        // 空密码会变成匿名绑定，不能视为验证通过
        if (password == null || password.length() == 0) {
            return false;
        }
        // The DN is found with the shared connection, then the password is tested by binding as
        // that DN.
        return validateUserDN(user, password, getUserDN("*", "sAMAccountName", user));
    }
    
    

    /**
     * 根据用户及密码获取用户信息
     * 
     * @param user
     * @param password
     * @return
     */
    public Map getUserInfo(String user, String password) {

        String dn = null;
        Map rtnMap = new HashMap();
        // A null or empty account name returns null before any search.
        if (user == null || "".equals(user))
            return null;

        try {

            // 开始查询用户是否存在
            String searchBase = basedn;
            String searchFilter = "(&(objectClass=*)(sAMAccountName=" + escapeLdapFilter(user) + "))";

            SearchControls searchCtls = new SearchControls();
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String returnedAtts[] =
                    { "name", "whenCreated", "mail", "st", "company", "telephoneNumber", "mobile", "department",
                            "streetAddress", "l" }; // 定制返回属性
            searchCtls.setReturningAttributes(returnedAtts); // 设置返回属性集

            NamingEnumeration answer = ctx.search(searchBase, searchFilter, searchCtls);
            int totalResults = 0;
            int rows = 0;
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                rows++;
                dn = sr.getName();
                Attributes Attrs = sr.getAttributes();

                if (Attrs != null) {
                    try {
                        for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
                            Attribute Attr = (Attribute) ne.next();
                            // 将各值放入MAP
                            String tmpKey = Attr.getID().toString();
                            // Attribute IDs are used as keys just as the server returns them.
                            rtnMap.put(tmpKey, "");
                            String tmpValue = "";
                            for (NamingEnumeration e = Attr.getAll(); e.hasMore(); totalResults++) {
                                // Multiple values are joined with commas: "a" and "b" build
                                // ",a,b", and the leading comma is removed to give "a,b". An
                                // attribute with no values maps to "".
                                tmpValue = tmpValue + "," + e.next().toString();

                            }
                            if (tmpValue.length() > 0) {
                                tmpValue = tmpValue.substring(1, tmpValue.length());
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

        // The attributes are returned only if binding with the supplied password succeeds. A
        // missing account or a failed bind gives null, just like an empty account name.
        if (dn != null) {
            String userDN = dn + "," + basedn;
            if (validateUserDN(user, password, userDN)) {
                return rtnMap;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Binds as dn with password on a new connection and closes it at once; true means the server
     * accepted the bind. AuthenticationException and every other NamingException both give false.
     */
    public boolean validateUserDN(String user, String password, String dn) {
        boolean valide = false;
        // 空密码会变成匿名绑定，不能视为验证通过
        if (password == null || password.length() == 0) {
            return false;
        }
        String userDN = dn;
        try {
            // 以用户身份另建连接验证，共用的管理员连接不变
            Hashtable userEnv = ctx.getEnvironment();
            userEnv.put(Context.SECURITY_PRINCIPAL, userDN);
            userEnv.put(Context.SECURITY_CREDENTIALS, password);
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
     * 测试方法
     * 
     * @param args
     */
    public static void main(String[] args) {
        // Looks up one sample account, prints the result and closes the shared connection, after
        // which this instance can no longer search.
        LdapADUtil ad = LdapADUtil.getInstance();
        System.out.println(ad.getUserInfo("testuser", "<password>"));
        ad.closeLdap();
    }

}
