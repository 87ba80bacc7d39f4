/*
 * Checks the raw-SQL helpers against the test database. SqlClient's insert, update, select, exists
 * and delete are checked with their counts. The column order kept by selectListWithLinkedHashMap,
 * CommonHelpService's list, and LSqlSessionFactory's batch calls through the SqlClientMapper
 * statements are checked too. The database type is found both from the real DataSource and from a
 * proxy Connection whose metadata reports Microsoft SQL Server. Each test first deletes rows with
 * its own id prefix, so rows left from an earlier run do not change the counts.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.util.DbTypeUtil;
import com.caldanor.lambo.framework.util.LSqlSessionFactory;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plantform.service.commonhelp.ICommonHelpService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Raw SQL through SqlClient, CommonHelpService and LSqlSessionFactory, and the database type.
 */
public class SqlClientIT extends InProcess {
	/**
	 * Namespace of the mapper statements, to which a statement id is appended. Each of these
	 * statements runs the SQL string passed to it.
	 */
	private static final String MAPPER = "com.caldanor.lambo.plantform.service.support.sqlclient.SqlClientMapper.";

	@Autowired
	private ICommonHelpService commonHelpService;
	@Autowired
	private DataSource dataSource;

	@Test
	public void sqlClientReadsAndWrites() {
		// Removes rows of an earlier failed run so the counts below hold.
		SqlClient.excuteDelete("DELETE FROM LAMBO_USER WHERE USERID LIKE 'sq%'");
		// The two-row insert returns 2, one for each row.
		assertEquals(2, SqlClient.excuteInsert("INSERT INTO LAMBO_USER (USERID, USERNAME, MOTTO) VALUES ('sq1', 'One', 'm'), ('sq2', 'Two', 'm')"));
		assertEquals(1, SqlClient.excuteUpdate("UPDATE LAMBO_USER SET USERNAME = 'Uno' WHERE USERID = 'sq1'"));
		assertEquals("Uno", SqlClient.selectOne("SELECT USERNAME FROM LAMBO_USER WHERE USERID = 'sq1'").get("USERNAME"));
		assertEquals(2, SqlClient.selectList("SELECT * FROM LAMBO_USER WHERE USERID LIKE 'sq%'").size());
		// The LinkedHashMap form keeps the select-list order MOTTO, USERNAME, USERID, which the
		// next line checks.
		LinkedHashMap<String, Object> row = SqlClient.selectListWithLinkedHashMap("SELECT MOTTO, USERNAME, USERID FROM LAMBO_USER WHERE USERID = 'sq2'").get(0);
		assertEquals(Arrays.asList("MOTTO", "USERNAME", "USERID"), Arrays.asList(row.keySet().toArray()));
		assertTrue(SqlClient.existsResult("SELECT 1 FROM LAMBO_USER WHERE USERID = 'sq2'"));
		assertEquals(2, commonHelpService.getListBySql("SELECT USERID FROM LAMBO_USER WHERE USERID LIKE 'sq%'").size());
		assertEquals(2, SqlClient.excuteDelete("DELETE FROM LAMBO_USER WHERE USERID LIKE 'sq%'"));
		assertFalse(SqlClient.existsResult("SELECT 1 FROM LAMBO_USER WHERE USERID = 'sq2'"));
		// selectOne gives null when no row matches.
		assertNull(SqlClient.selectOne("SELECT 1 FROM LAMBO_USER WHERE USERID = 'sq2'"));
	}

	@Test
	public void sessionFactoryBatchesAndTheDatabaseType() throws Exception {
		SqlClient.excuteDelete("DELETE FROM LAMBO_USER WHERE USERID LIKE 'sqb%'");
		// Each list item is one complete SQL statement, handed to the named mapper statement.
		LSqlSessionFactory.batchInsert(MAPPER + "excuteInsert", Arrays.asList(
				"INSERT INTO LAMBO_USER (USERID, USERNAME) VALUES ('sqb1', 'b')", "INSERT INTO LAMBO_USER (USERID, USERNAME) VALUES ('sqb2', 'b')"));
		LSqlSessionFactory.batchUpdate(MAPPER + "excuteUpdate", Arrays.asList("UPDATE LAMBO_USER SET USERNAME = 'c' WHERE USERID = 'sqb1'"));
		Map<String, Object> counts = LSqlSessionFactory.getSqlSession().selectOne(MAPPER + "selectList",
				"SELECT COUNT(*) AS N, SUM(USERNAME = 'c') AS C FROM LAMBO_USER WHERE USERID LIKE 'sqb%'");
		// Read through Number, since the driver may return COUNT and SUM as different types.
		assertEquals(2L, ((Number) counts.get("N")).longValue());
		assertEquals(1L, ((Number) counts.get("C")).longValue());
		LSqlSessionFactory.batchDelete(MAPPER + "excuteDelete", Arrays.asList("DELETE FROM LAMBO_USER WHERE USERID LIKE 'sqb%'"));
		assertFalse(SqlClient.existsResult("SELECT 1 FROM LAMBO_USER WHERE USERID LIKE 'sqb%'"));

		assertTrue(LSqlSessionFactory.dbTypeIsMysql());
		// The no-argument form and the form naming the sqlSessionFactory bean both report MySQL.
		assertTrue(LSqlSessionFactory.dbTypeIsMysql("sqlSessionFactory"));
		assertFalse(LSqlSessionFactory.dbTypeIsOracle());
		try (Connection connection = dataSource.getConnection()) {
			assertEquals("mysql", DbTypeUtil.getDBTypeByConnection(connection));
		}
		// A DatabaseMetaData proxy whose every method returns Microsoft SQL Server, so
		// getDatabaseProductName gives that name.
		DatabaseMetaData sqlServer = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
				(proxy, method, args) -> "Microsoft SQL Server");
		// A Connection proxy that returns that metadata from every call, getMetaData included, and
		// the type comes back as sqlserver.
		assertEquals("sqlserver", DbTypeUtil.getDBTypeByConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> sqlServer)));
	}
}
