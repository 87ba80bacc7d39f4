/*
 * Builds messages for an external mail API, XsmEmail, and sends them with XsmEmailTool, returning
 * its result map or null on any failure. Callers either pass recipients directly or pass a message
 * type id, whose recipients, cc list and subject are looked up in /xsmail.properties with a
 * "default." fallback. The type-id path feeds the recipient-array path, which reads local files
 * into attachments and feeds sendXsmEmail, the one method that actually sends. The loaded
 * properties are a static cache shared by all calls.
 */
package com.caldanor.lambo.framework.util.email;

import com.xsm.pub.xsmMail.XsmEmail;
import com.xsm.pub.xsmMail.XsmEmailAttachment;
import com.xsm.pub.xsmMail.XsmEmailTool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XsmMailUtil {
	private static Log log=LogFactory.getLog(XsmMailUtil.class);
	
	/**
	 * Loaded lazily by init and kept for the life of the class; an empty object means not yet
	 * loaded.
	 */
	private static Properties properties=new Properties();
	
	private static final String SUFFIX_RECEIVERS = ".receivers";
	private static final String SUFFIX_CC_RECEIVERS = ".cc_receivers";
	private static final String SUFFIX_SUBJECT=".subject";
	
	/**
	 * Loads only while the cache is empty, so a failed load (for example a missing resource, where
	 * load receives a null stream) is only logged and is retried on the next call.
	 */
	private static void init(){
		try{
			if(properties.isEmpty()){
				InputStream	is	 = XsmMailUtil.class.getResourceAsStream("/xsmail.properties");
				properties.load(is);
				is.close();
			}
		}catch(Exception e){
			log.error("Error occured while load xsmail.properties.",e);
		}
	}
	
	/**
	 * 新一门邮件发送API，发送邮件.一般来说cc_receivers可以为空
	 * @param msgTypeId:邮件类别Id
	 * @param content:邮件内容
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Map sendEmail(String msgTypeId,String content){
		// With a null subject the subject comes from the properties, and with null file names no
		// attachments are sent.
		return sendEmail(msgTypeId, null, content, null);
	}
	
	/**
	 * 新一门邮件发送API，发送邮件.一般来说cc_receivers可以为空
	 * @param msgTypeId:邮件类别Id
	 * @param subject：邮件标题.可以为空，系统自动带出
	 * @param content:邮件内容
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public static Map sendEmail(String msgTypeId,String subject,String content,String[] fileNames){
		init();
		// For msgTypeId "order" the key is "order.receivers", else "default.receivers"; a value
		// like "a@x;b@y" becomes two recipients. At least one of the two keys must exist, or split
		// throws NullPointerException out of this method.
		String receiverValue=properties.getProperty(msgTypeId+SUFFIX_RECEIVERS);
		if(receiverValue==null){
			receiverValue=properties.getProperty("default"+SUFFIX_RECEIVERS);
		}
		String[] receivers=receiverValue.split(";");
		
		String ccReceiverValue=properties.getProperty(msgTypeId+SUFFIX_CC_RECEIVERS);
		if(ccReceiverValue==null){
			ccReceiverValue=properties.getProperty("default"+SUFFIX_CC_RECEIVERS);
		}
		// A missing or empty cc value means no cc list.
		String[] ccReceivers=ccReceiverValue==null||ccReceiverValue.isEmpty()?null:ccReceiverValue.split(";");
		
		try{
		  if(subject==null){
			subject=properties.getProperty(msgTypeId+SUFFIX_SUBJECT);
		    if(subject==null){
			   subject=properties.getProperty("default"+SUFFIX_SUBJECT);
		    }
			// Properties.load reads the file as ISO-8859-1, so re-decoding these bytes as UTF-8
			// recovers subjects written as raw UTF-8 in the file. This only happens for subjects
			// taken from the file; a caller's subject is used as given.
			subject=new String(subject.getBytes("ISO-8859-1"),"UTF-8");
		  }
		}catch(Exception e){
			// Reached when neither subject key exists, since the null subject fails in getBytes; a
			// fixed default subject is used instead.
			subject="系统预警";
			log.error(e);
		}
		// Needed because a value of ";" splits into an empty array; the empty list is turned into
		// null.
		if(ccReceivers==null||ccReceivers.length==0){
			ccReceivers=null;
		}
		return sendEmail(receivers, ccReceivers, subject, content,fileNames);
	}
	
	/**
	 * 新一门邮件发送API，发送邮件.一般来说cc_receivers可以为空
	 * @param receivers:邮件接收人
	 * @param ccReceivers:抄送人
	 * @param subject:邮件标题
	 * @param content:邮件内容
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public static Map sendEmail(String[] receivers,String[] ccReceivers,String subject,String content,String[] fileNames){
		int length=0;
		if(fileNames!=null){
			length=fileNames.length;
		}
		// Sized to the file list, so a file that is missing or fails to read leaves a null slot at
		// its index, and that slot is still passed to sendXsmEmail.
		XsmEmailAttachment[] attachments=new XsmEmailAttachment[length];
		
		if(fileNames!=null&&fileNames.length>0){
			for(int i=0;i<fileNames.length;i++){
				File file=new File(fileNames[i]);
				if(file.exists()){
					XsmEmailAttachment attachment=new XsmEmailAttachment();
					try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
						// The file name is MIME-encoded so non-ASCII names survive in mail
						// headers; the whole file is read into memory.
						attachment.setName( MimeUtility.encodeText(file.getName()));
						attachment.setDesc(MimeUtility.encodeText(file.getName()));
						attachment.setInputStream(toByteArray(in));
						attachments[i]=attachment;
					} catch (Exception e) {
						log.error("Error occured while convert file to byte.fileName is "+fileNames[i], e);
					}
				}else{
					log.error("Xsm mail's attachment File not exits .file name is "+fileNames[i]);
				}
			}
		}
		return sendXsmEmail(receivers, ccReceivers, subject, content, attachments);
	}
	
	/**
	 * 新一门邮件发送API，发送邮件.一般来说cc_receivers可以为空
	 * @param receivers  邮件接收列表
	 * @param ccReceivers  邮件抄送人列表
	 * @param subject    邮件标题
	 * @param content    邮件内容
	 * @param attachments   附件列表
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Map sendXsmEmail(String[] receivers,String[] ccReceivers,String subject,String content,XsmEmailAttachment[] attachments) {
		// Missing recipients are only logged; a null array then fails in the loop below, is
		// caught, and the method returns null.
		if(receivers==null||receivers.length==0){
			log.error("receiver is null.content="+content);
		}
		log.debug("doSendEmailNew【开始】");
		try{
			XsmEmail xsmEmail = new XsmEmail();
			xsmEmail.setSubject(subject);
			xsmEmail.setContent(content);
			for(int i=0;i<receivers.length;i++){
				xsmEmail.addToReceiver(receivers[i]);
			}
			if(ccReceivers!=null&&ccReceivers.length>0){
				for(int i=0;i<ccReceivers.length;i++){
					xsmEmail.addToCc(ccReceivers[i]);
				}
			}
			if(attachments!=null&&attachments.length>0){
				for(int i=0;i<attachments.length;i++){
					xsmEmail.addAttach(attachments[i]);
				}
			}
	        //处理返回消息
			return XsmEmailTool.sendEmail(xsmEmail);
		}catch(Throwable e){
            log.error("出错",e);
		}
		log.debug("doSendEmailNew【结束】");
		return null;
	}
	
	/**
	 * Reads in 4096-byte chunks until read returns -1; a 10000-byte stream takes reads of 4096,
	 * 4096 and 1808. The input is not closed here, which is left to the caller's
	 * try-with-resources.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    byte[] data = new byte[4096];
	    int count = -1;
	    while ((count = input.read(data, 0, 4096)) != -1) {
	      outStream.write(data, 0, count);
	    }
	    outStream.close();
	    return outStream.toByteArray();
	}
	
	@SuppressWarnings("rawtypes")
	public static void main(String[] args){
		 String[] receivers={"user@mail.example"};
		 String[] ccReceivers=null;
		 String subject="测试";
		 String content="别闹，这是一封测试邮件";
		 String[] fileNames=null;
		 Map map=sendEmail(receivers, ccReceivers, subject, content, fileNames);
		 System.out.println(map.get("code"));
	}
}
