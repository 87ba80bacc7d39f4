/*
 * Integration tests for the datasync helpers, each working in a fresh TemporaryFolder. A zip
 * served over a local HTTP server is downloaded, checked against its MD5 and unzipped, and a wrong
 * MD5 must stop before unzipping. A table export must keep only rows matching the WHERE clause,
 * with neither the dump folder nor the mysqldump.sh script writable by others. SkinPropertiesUtil,
 * run as a separate JVM, must write MD5s only for recent CSS and JS files.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.datasync.exception.DigestAlgorithmException;
import com.caldanor.lambo.framework.datasync.util.CompressUtil;
import com.caldanor.lambo.framework.datasync.util.DataExportForMysql;
import com.caldanor.lambo.framework.datasync.util.DigestAlgorithmUtil;
import com.caldanor.lambo.framework.datasync.util.DownloadThread;
import com.caldanor.lambo.framework.util.SqlClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Download with MD5 check and unzip, compression, digests, the MariaDB export, and the skin command.
 */
public class DataSyncIT extends InProcess {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * path is relative to the temporary folder's root; parent folders are created so nested paths
	 * work in the empty folder.
	 */
	private File write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void downloadChecksTheDigestAndUnzips() throws Exception {
		File csv = write("data.csv", "1,tea");
		String zip = folder.getRoot() + "/served/data.zip";
		new File(zip).getParentFile().mkdirs();
		CompressUtil.compress(csv.getPath(), zip);
		// DownloadThread is given the digest of the zip, not of the CSV.
		String md5 = DigestAlgorithmUtil.getValue(zip);
		assertTrue(DigestAlgorithmUtil.checkValue(zip, md5));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The zip is read afresh on each request, so both downloads below receive the same bytes;
		// close ends each exchange.
		server.createContext("/data.zip", exchange -> {
			byte[] bytes = Files.readAllBytes(new File(zip).toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/data.zip";
		try {
			assertTrue(new DownloadThread(url, folder.getRoot() + "/down/data.zip", folder.getRoot() + "/out", md5).download());
			assertEquals("1,tea", new String(Files.readAllBytes(new File(folder.getRoot(), "out/data.csv").toPath()), "UTF-8"));
			try {
				// "0123" cannot match the real digest, so download must throw
				// DigestAlgorithmException, and the check in the catch shows nothing was unzipped
				// into badout.
				new DownloadThread(url, folder.getRoot() + "/bad/data.zip", folder.getRoot() + "/badout", "0123").download();
				throw new AssertionError("a wrong MD5 passed");
			} catch (DigestAlgorithmException e) {
				assertFalse(new File(folder.getRoot(), "badout").exists());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void exportsTheRowsOfTheWhereClause() throws Exception {
		// Removing earlier dx rows first lets the test run again on the same database without
		// leftover rows.
		SqlClient.excuteDelete("DELETE FROM LAMBO_USER WHERE USERID LIKE 'dx%'");
		SqlClient.excuteInsert("INSERT INTO LAMBO_USER (USERID, USERNAME) VALUES ('dx1', 'kept'), ('dx2', 'left out')");
		String path = folder.getRoot() + "/dump";
		// No dx3 row exists, so only dx1 should be dumped; dx2 is inserted to show that rows
		// outside the clause are left out.
		assertTrue(DataExportForMysql.exportData("lambo", "LAMBO_USER", "USERID='dx1' OR USERID = 'dx3'", path));
		String dump = new String(Files.readAllBytes(new File(path, "LAMBO_USER.sql").toPath()), "UTF-8");
		assertTrue(dump.contains("'dx1','kept'"));
		assertFalse(dump.contains("dx2"));
		assertFalse(Files.getPosixFilePermissions(new File(path).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertFalse(Files.getPosixFilePermissions(new File(DataExportForMysql.class.getResource("/mysqldump.sh").toURI()).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void skinCommandWritesTheDigestsOfRecentCssAndJs() throws Exception {
		File css = write("skin/css/a.css", "body{}");
		write("skin/js/b.js", "var b;");
		write("skin/img/c.png", "png");
		File old = write("skin/css/old.css", "p{}");
		// Dated ten days back, so with the window argument of 3 below, old.css is expected to be
		// skipped.
		old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		String base = folder.getRoot().getPath();
		// Runs the class's main method in a child JVM with this test's class path. The arguments
		// are the two comma-separated folders, 3, and base twice, and an exit code of 0 is
		// required.
		Process command = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"com.caldanor.lambo.framework.util.SkinPropertiesUtil", base + "/skin/css," + base + "/skin/js", "3", base, base).inheritIO().start();
		assertEquals(0, command.waitFor());
		Properties skin = new Properties();
		try (FileInputStream in = new FileInputStream(new File(folder.getRoot(), "skin.properties"))) {
			skin.load(in);
		}
		// Only a.css and b.js are expected: c.png lies in a folder that is not listed, and old.css
		// is too old. Keys are paths relative to base followed by .md5.
		assertEquals(2, skin.size());
		assertEquals(DigestAlgorithmUtil.getValue(css.getPath()), skin.getProperty("skin/css/a.css.md5"));
		assertTrue(skin.containsKey("skin/js/b.js.md5"));
	}
}
