/*
 * Computes and checks file digests through Ant's DigestAlgorithm selector helper; each call makes
 * a new instance, so no state is shared between calls.
 */
package com.caldanor.lambo.framework.datasync.util;

import java.io.File;

import org.apache.tools.ant.types.selectors.modifiedselector.DigestAlgorithm;

public class DigestAlgorithmUtil {
	
	/**
	 * 计算文件的消息摘要算法
	 * @param fileName
	 * @return
	 */
	public static String getValue(String fileName) {
		DigestAlgorithm da = new DigestAlgorithm();
		return da.getValue(new File(fileName));
	}
	
	/**
	 * 校验文件的消息摘要算法
	 * @param fileName
	 * @param digestAlgorithm
	 * @return boolean
	 */
	public static boolean checkValue(String fileName,String digestAlgorithm) {
		DigestAlgorithm da = new DigestAlgorithm();
		// The expected value is the receiver of equals, so a null expected value throws, and the
		// match is case-sensitive.
		return digestAlgorithm.equals(da.getValue(new File(fileName)));
	}
	
	/**
	 * 校验文件的消息摘要算法
	 * @param file
	 * @param digestAlgorithm
	 * @return boolean
	 */
	public static boolean checkValue(File file,String digestAlgorithm) {
		DigestAlgorithm da = new DigestAlgorithm();
		return digestAlgorithm.equals(da.getValue(file));
	}
	
	/**
	 * Manual run: prints each archive's digest quoted with a trailing comma, ready to paste into a
	 * String array.
	 */
	public static void main(String[] args) {
		String[] fileName = new String[] {"CA_LOGIN_INFO.csv","RCK_DAYS_CLOSE.csv","RCK_GOODS_DAYS.csv","RCK_GOODS_MONTH.csv","SAL_SALESDATA.csv","SAL_SALESORDER.csv",
				"STK_STOCKDATA.csv","STK_STOCKORDER.csv","sto_storage.csv"
		};
		
		for (int i = 0; i < fileName.length; i++) {

			String filePath = "F:/downloads/buisness/20160526/"+fileName[i]+".zip";
			String value = DigestAlgorithmUtil.getValue(filePath);
			
			System.out.println("\"" + value + "\",");
		}
	}
	
}
