/*
 * Exports one MySQL table slice by shelling out: it creates the output folder, makes the bundled
 * mysqldump.sh on the classpath executable, then runs it with database, table, folder and where
 * clause. The steps run in that order and each must exit 0; any failure is logged and returns
 * false instead of throwing.
 */
package com.caldanor.lambo.framework.datasync.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class DataExportForMysql {
	private static Logger log = Logger.getLogger(DataExportForMysql.class);
	
	/**
	 * 桌面省公司  业务数据的导出
	 * @param db
	 * @param table
	 * @param where
	 * @param path
	 * @return
	 */
	public static boolean exportData(String db, String table,String where, String path){
		Runtime rt = Runtime.getRuntime();
		//进行文件路径的创建
		try {
			// mkdir -p also creates missing parents and succeeds if the folder already exists.
			Process ps = rt.exec("mkdir -p -m 755 " + path);
			int mkdirStatus = ps.waitFor();
			if (mkdirStatus != 0) {
				log.error("mkdir error exitCode:"+mkdirStatus);
				return false;
			}
		} catch (InterruptedException e) {
			log.error("mkdir error:",e);
			return false;
		} catch (IOException e) {
			log.error("mkdir error:",e);
			return false;
		}
		
		// getResource returns null when the script is not at the classpath root, which fails here
		// with a NullPointerException.
		String cmdPath = DataExportForMysql.class.getResource("/mysqldump.sh").getPath();
		try {
			Process ps = rt.exec("chmod 755 " + cmdPath);
			int chmodStatus = ps.waitFor();
			if (chmodStatus != 0) {
				log.error("chmod error exitCode:"+chmodStatus);
				return false;
			}
		} catch (InterruptedException e) {
			log.error("chmod error:",e);
			return false;
		} catch (IOException e) {
			log.error("chmod error:",e);
			return false;
		}
		
		StringBuffer cmdBuffer = new StringBuffer();
		cmdBuffer.append(cmdPath);
		cmdBuffer.append(" ");
		cmdBuffer.append(db);
		cmdBuffer.append(" ");
		cmdBuffer.append(table);
		cmdBuffer.append(" ");
		cmdBuffer.append(path);
		cmdBuffer.append(" ");
		cmdBuffer.append(where);
		// exec(String) splits on whitespace without shell quoting, so a where clause like
		// ORG_CODE='220100' and 1=1 reaches the script as three separate arguments.
		try {
			Process pc = rt.exec(cmdBuffer.toString());
			int exitCode = pc.waitFor();
			if (exitCode == 0) {
				return true;
			} else {
				log.error("exce cmd error exitCode:" + exitCode);
				// available() only counts bytes already buffered, so the printed output and error
				// text may be partial.
				InputStream is = pc.getInputStream();
				byte[] isbytes = new byte[is.available()];
				is.read(isbytes);
				InputStream error = pc.getErrorStream();
				byte[] errorbytes = new byte[error.available()];
				error.read(errorbytes);
				System.out.println("system sh out:"+new String(isbytes));
				System.out.println("system sh error:"+new String(errorbytes));
				return false;
			}
		} catch (InterruptedException e) {
			log.error("exce cmd error:",e);
		} catch (IOException e) {
			log.error("exce cmd error:",e);
		}
		
		return false;
	}
  
	public static void main(String[] args) {
		DataExportForMysql.exportData("MRTDB01","CA_LOGIN_INFO","ORG_CODE='220100' and 1=1","/opt/apps/mrtskin/mysqldump/java_exe_test");
	}

}
