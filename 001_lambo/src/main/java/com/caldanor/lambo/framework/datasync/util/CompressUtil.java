/*
 * Wraps Ant's Zip and Expand tasks so that one file can be zipped to a target path and a zip
 * archive unpacked into a folder. Each call builds its own Ant Project, so the methods keep no
 * shared state; the String overload of uncompress only turns the path into a File and delegates.
 */
package com.caldanor.lambo.framework.datasync.util;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

public class CompressUtil {
	
	/**
	 * 压缩
	 * @param srcPathName
	 * @param targetPathName
	 */
	public static void compress(String srcPathName,String targetPathName) {
		File srcFile = new File(srcPathName);
		// A missing source fails fast with a plain RuntimeException rather than leaving the error
		// to Ant.
		if (!srcFile.exists()) {
			throw new RuntimeException("zip file " + srcPathName + " does not exist.");
		}
		File zipFile = new File(targetPathName);
		
		Project prj = new Project();
		Zip zip = new Zip();
		zip.setProject(prj);
		zip.setDestFile(zipFile);//设置输出的文件
		// Level 9 is the strongest deflate setting: smallest archive, slowest run.
		zip.setLevel(9);
		FileSet fileSet = new FileSet();//设置打包的文件
		fileSet.setProject(prj);
		// The fileset holds just this single source file.
		fileSet.setFile(srcFile);
		zip.addFileset(fileSet);
		zip.execute();//执行压缩
	}
	
	/**
	 * 解压
	 * @param srcPathName
	 * @param targetPathName
	 */
	public static void uncompress(String srcPathName,String targetPathName) {
		File zipFile = new File(srcPathName);
		uncompress(zipFile,targetPathName);
	}
	
	/**
	 * 解压
	 * @param zipFile
	 * @param targetPathName
	 */
	public static void uncompress(File zipFile,String targetPathName) {
				
		if (!zipFile.exists()) {
			throw new RuntimeException("zip file " + zipFile.getName() + " does not exist.");
		}
		
		File targetFile = new File(targetPathName);
		
		Project proj = new Project();
		Expand expand = new Expand();
		expand.setProject(proj);
		expand.setSrc(zipFile);  // 设置要解压的文件(源文件)  
		expand.setDest(targetFile);  //设置目标文件
		expand.execute();//执行解压
		
	}
	/**
	 * Manual run: zips each listed CSV beside itself as name.csv.zip, then computes that archive's
	 * digest.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("压缩开始");
		System.currentTimeMillis();
		String[] fileName = new String[] {"CA_LOGIN_INFO.csv","RCK_DAYS_CLOSE.csv","RCK_GOODS_DAYS.csv","RCK_GOODS_MONTH.csv","SAL_SALESDATA.csv","SAL_SALESORDER.csv",
				"STK_STOCKDATA.csv","STK_STOCKORDER.csv","sto_storage.csv"
		};
		for (int i = 0; i < fileName.length; i++) {
			compress("F:/downloads/buisness/20160526/"+fileName[i],"F:/downloads/buisness/20160526/"+fileName[i]+".zip");	
			System.currentTimeMillis();
			String filePath = "F:/downloads/buisness/20160526/"+fileName[i]+".zip";
			DigestAlgorithmUtil.getValue(filePath);
			System.currentTimeMillis();
		}
	}
	
	
}
