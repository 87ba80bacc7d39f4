/*
 * Builds skin.properties as a command-line tool. It walks comma-separated folders and records a
 * digest from Ant's DigestAlgorithm for each recently modified css or js file, keyed by its path
 * relative to basePath. The static fields are shared state: pro gathers entries from all folders,
 * fileNumber counts files per folder, and basePath is stripped from every key.
 */
package com.caldanor.lambo.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.tools.ant.types.selectors.modifiedselector.DigestAlgorithm;

public class SkinPropertiesUtil {
	static DigestAlgorithm da = new DigestAlgorithm();
	static Properties pro = new Properties();
	static int fileNumber = 0;
	static String basePath;
	
	public static void main(String[] args) {
		System.out.println("---------java程序处理开始----------");
		// Expects four arguments: folders, day count, output folder and base path. With fewer, an
		// ArrayIndexOutOfBoundsException stops the tool before any scan.
		System.out.println("接收到参数{skin-path}："+args[0]);
		System.out.println("接收到参数{lastModified}："+args[1]);
		System.out.println("接收到参数{skin.properties-path}："+args[2]);
		int day = Integer.parseInt(args[1]);
		String outPath = args[2];
		basePath = args[3];
		String[] skinPathArr = args[0].split(",");
		for (int i=0;i<skinPathArr.length;i++){
			String skinPath = skinPathArr[i];
			// An error in one folder is reported and the loop goes on; entries already added from
			// it stay in pro.
			try {
				System.out.println("开始扫描文件夹:"+skinPath);
				getFiles(skinPathArr[i],day);
			} catch (Exception e) {
				System.out.println("扫描文件夹:"+skinPath+",出现异常");
			}	
			System.out.println("扫描文件夹:"+skinPath+"结束，共记录到"+fileNumber+"个文件");
			fileNumber = 0;
		}
		outPutProperties(outPath);
		System.out.println("---------java程序处理结束----------");
	}
	
	private static void getFiles(String filePath,int day) {
	        File root = new File(filePath);
	        // listFiles gives null for a path that is not a readable directory, and the resulting
	        // exception ends the scan of that top folder in main.
	        File[] files = root.listFiles();
	        for(File file:files){
	            /**
	             * 递归调用
	             */
	            if(file.isDirectory()){
	                getFiles(file.getAbsolutePath(),day);
	            }
	            else{
	            	if(fileFilter(file,day)){
	            		fileNumber++;
	            		// Example: basePath "/web" and file "/web/skin/a.css" give key
	            		// "skin/a.css.md5"; backslashes become slashes.
	            		pro.setProperty(file.getPath().replace(basePath+File.separator, "").replace("\\", "/")+".md5", da.getValue(file));
	            	}
	            }
	        }
	}

	private static void outPutProperties(String outPath) {
		try {   
    		// Writes to outPath/skin.properties, replacing any existing file; failures are only
    		// printed.
    		FileOutputStream fos = new FileOutputStream(outPath+"/skin.properties");   
    		pro.store(fos, "本配置文件通过ant脚本(skin-properties-bulid.xml)生成");   
    		fos.close();
    		System.out.println("写入skin.properties文件到文件夹:"+outPath+"成功");
		} catch (Exception e) {   
			System.out.println("写入到文件夹:"+outPath+"失败");
    	} 
	}
	
    /**
     * 过滤器
     * 只接收最近day天之内修改的js和css
     */
    private static boolean fileFilter(File file,int day){
        boolean isMatch = true;
        String fileName = file.getName();
        // Takes the text after the last dot; a name with no dot yields the whole name.
        String prefix = fileName.substring(fileName.lastIndexOf(".")+1);
        long lastModify = file.lastModified();
        long currentTime = System.currentTimeMillis();
        if(!(prefix.equals("css")||prefix.equals("js"))){
        	isMatch = false;
        }
        // Age is truncated to whole days: a file 2.9 days old with day 2 gives 2, not above 2, so
        // it is kept.
        if((currentTime-lastModify)/1000/60/60/24>day){
        	isMatch = false;
        }
        return isMatch;
    }
}
