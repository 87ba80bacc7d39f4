/*
 * Maps either a MyBatis databaseId or a JDBC connection's product name to one of "db2", "oracle",
 * "mysql", "sqlserver" or "hana". Matching is a case-insensitive substring test, checked in a
 * fixed order where the first hit wins. Missing, empty or unmatched input, and any failure reading
 * connection metadata, all yield "db2".
 */
package com.caldanor.lambo.framework.util;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbTypeUtil {
    public static Log log = LogFactory.getLog(DbTypeUtil.class);

    public static String getDBTypeByDBId(String _databaseId) {

        if (log.isDebugEnabled()) {
            log.debug("_databaseId is  " + _databaseId);
        }
        // A null or empty id is logged as an error and still returns "db2".
        if (_databaseId == null || "".equals(_databaseId)) {
            log.error("_databaseId is null!! ");
            return "db2";
        }

        // Order matters: an id such as "db2-oracle" returns "db2". "hdb" is the marker that maps
        // to "hana".
        if (_databaseId.toLowerCase().contains("db2")) {
            return "db2";
        }
        if (_databaseId.toLowerCase().contains("oracle")) {
            return "oracle";
        }
        if (_databaseId.toLowerCase().contains("mysql")) {
            return "mysql";
        }
        if (_databaseId.toLowerCase().contains("sqlserver")) {
            return "sqlserver";
        }
        if (_databaseId.toLowerCase().contains("hdb")) {
            return "hana";
        }

        return "db2";
    }

    /**
     * A null connection or a failing metadata call throws inside the try, is logged, and falls
     * through to "db2". This method looks for "sql server" with a space, while getDBTypeByDBId
     * looks for "sqlserver".
     */
    public static String getDBTypeByConnection(Connection conn) {
        try {
            String productName = conn.getMetaData().getDatabaseProductName();
            if (productName == null || "".equals(productName)) {
                log.error("productName is null!! ");
                return "db2";
            }

            if (productName.toLowerCase().contains("db2")) {
                return "db2";
            }
            if (productName.toLowerCase().contains("oracle")) {
                return "oracle";
            }
            if (productName.toLowerCase().contains("mysql")) {
                return "mysql";
            }
            if (productName.toLowerCase().contains("hdb")) {
                return "hana";
            }
            if (productName.toLowerCase().contains("sql server")) {
                return "sqlserver";
            }
        } catch (Exception e) {
            log.error("getDBTypeByConnection  Error: ", e);
        }
        return "db2";
    }

}
