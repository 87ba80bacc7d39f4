/*
 * Runnable task that downloads one URL to a local file, then optionally verifies its digest and
 * unzips it. download runs the three stages in that order, logging start, end and elapsed time of
 * each at debug level; a failure in any stage throws an unchecked exception, which from run() ends
 * the thread.
 */
package com.caldanor.lambo.framework.datasync.util;

import com.caldanor.lambo.framework.datasync.exception.DigestAlgorithmException;
import com.caldanor.lambo.framework.datasync.exception.FileDownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class DownloadThread implements Runnable{
	private static Logger log = Logger.getLogger(DownloadThread.class);
	
	private String _url = null;
	private String _fileName = null;
	/**
	 * Expected digest; null or empty skips the check.
	 */
	private String _md5 = null;
	/**
	 * Target folder for unzip; null or empty leaves the archive as is.
	 */
	private String _uncompressPath = null;
	
	/**
	 * 下载线程任务
	 * @param url
	 * @param fileName
	 * @param uncompressPath
	 * @param md5
	 */
	public DownloadThread(String url,String fileName,String uncompressPath,String md5) {
		_url = url;
		_fileName = fileName;
		_uncompressPath = uncompressPath;
		_md5 = md5;
	}
	
	@Override
	public void run() {
		this.download();
	}
	
	public boolean download() {
		if (_url != null && _fileName != null) {
			// The parent folder is everything before the last '/', so a name with no '/' throws
			// StringIndexOutOfBoundsException from substring(0, -1).
			File directory = new File(_fileName.substring(0,_fileName.lastIndexOf("/")));
			if(!directory.exists()){
				//一次性生成文件所在文件夹路径
				boolean status = directory.mkdirs();
				if (status == false) {
					throw new FileDownloadException("mkdir error!");
				}
			}
			int byteread = 0;
			final long dTimeS = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_url+"下载开始！ time:"+dTimeS);
			}
			try {
				URL urlObject = new URL(_url);
				URLConnection conn = urlObject.openConnection();
				InputStream inStream = conn.getInputStream();
				FileOutputStream fs = new FileOutputStream(_fileName);

				//定义字节数组
				byte[] buffer = new byte[1204];

				// Copies in chunks of up to the buffer's length, flushing after each write; read
				// returns -1 at end of stream.
				while((byteread = inStream.read(buffer)) != -1){
					//把数组中的内容写到文件中
					fs.write(buffer, 0, byteread);
					fs.flush();
				}

				//关闭流
				fs.close();
				inStream.close();
			} catch (IOException e) {
				// Wrapping lets run() propagate the failure, since Runnable cannot throw the
				// checked IOException.
				throw new FileDownloadException("download file IO error!", e);
			}
			
			final long dTimeE = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_url+"下载结束！ time:"+dTimeE);
			}
			if (log.isDebugEnabled()) {
				log.debug(_url+"下载结束！ 耗时:"+ (dTimeE - dTimeS));
			}
			
			//进行文件消息摘要算法校验
			final long cTimeS = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"校验开始！ time:"+cTimeS);
			}
			File dFile = new File(_fileName);
			if (_md5 !=null && !"".equals(_md5)) {
				boolean check = DigestAlgorithmUtil.checkValue(dFile, _md5);
				if (log.isDebugEnabled()) {
					log.debug(_fileName+"校验结束！ 校验结果:"+check);
				}
				if (!check) {
					// The downloaded file stays on disk when the check fails.
					throw new DigestAlgorithmException("digest algorithm check error!");
				}
			}
			final long cTimeE = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"校验结束！ time:"+cTimeE);
			}
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"校验结束！ 耗时:"+ (cTimeE - cTimeS));
			}
			
			//解压缩
			final long uTimeS = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"解压开始！ time:"+uTimeS);
			}
			if (_uncompressPath != null && !"".equals(_uncompressPath)) {
				CompressUtil.uncompress(dFile, _uncompressPath);
			}
			final long uTimeE = System.currentTimeMillis();
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"解压结束！ time:"+uTimeE);
			}
			if (log.isDebugEnabled()) {
				log.debug(_fileName+"解压结束！ 耗时:"+ (uTimeE - uTimeS));
			}
		}
		// Also returns true when url or fileName is null, without doing anything.
		return true;
	}
	
}
