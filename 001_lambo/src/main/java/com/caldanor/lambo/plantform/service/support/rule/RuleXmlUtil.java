/*
 * Renders an HTML rule-settings page from an XML rule file on the classpath, returning the tab
 * list and the tab bodies separately. getModuleHtml fetches the parsed document through
 * getDocument, writes one tab per module element, and hands each element child of a module to
 * getSubModuleHtml, which hands each rule element to getRuleHtml. getRuleHtml reads the rule's
 * current value from RuleCacheUtil for the class-wide comId, so setComId must run before
 * getModuleHtml for the right company's values to show. Parsed documents are kept in a static
 * cache that lives as long as the class.
 */
package com.caldanor.lambo.plantform.service.support.rule;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleXmlUtil {
	
	private static Log log = LogFactory.getLog(RuleXmlUtil.class); 
	
	/**
	 * Parsed documents keyed by rule file name without the ".xml" suffix. An entry is added only
	 * after a successful parse, and nothing in this class removes one. It is touched only by
	 * getDocument, which is reached only from the synchronized getModuleHtml, so access happens
	 * under the class lock.
	 */
	private static Map documentMap = new HashMap();
	
	/**
	 * Classpath folder prefix for rule files. For example, the name "base" resolves to
	 * "ruleconf/base.xml".
	 */
	private static final String xml_path = "ruleconf/";
	
	/**
	 * Company id shared by every caller of this class, starting at "00". Every rule value lookup
	 * in getRuleHtml uses it, so changing it affects all later renders.
	 */
	private static String comId = "00";
	
	public static String getComId() {
		return comId;
	}
	
	public static void setComId(String aComId) {
		comId = aComId; 
	}
	
	
	/**
	 * Returns a map with two HTML fragments. "ultab" holds the ul with one link per module
	 * element, and "ulcontent" holds one div per module whose id matches that link's anchor.
	 * Modules appear in document order. A file with no module elements yields an empty ul and an
	 * empty content string.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static synchronized Map getModuleHtml(String ruleFileName){
		StringBuffer ulSb = new StringBuffer();
		StringBuffer contentSb = new StringBuffer();
		ulSb.append("		<ul>\r\n");
		Document document = getDocument(ruleFileName);
		NodeList moduleNodeList=document.getElementsByTagName("module");
		for(int i=0;i<moduleNodeList.getLength();i++){
			Node moduleNode=moduleNodeList.item(i);
			// Module attributes are copied into a map so id and name can be read by name. If an
			// attribute name repeats, the last value wins.
			NamedNodeMap moduleNodeMap=moduleNode.getAttributes();
			Map moduleAttrMap = new HashMap();
			for(int j=0;j<moduleNodeMap.getLength();j++){
				Node attrNode = moduleNodeMap.item(j);
				moduleAttrMap.put(attrNode.getNodeName(), attrNode.getNodeValue());
			}
			// The "mod_" prefix forms the shared anchor, div id and forSave argument. For example,
			// id="a1" gives href "#mod_a1", div id "mod_a1" and forSave('mod_a1').
			String moduleAttrId="mod_"+(String)moduleAttrMap.get("id");
			if(moduleAttrId==null || moduleAttrId.trim().equals(""))moduleAttrId="null，请检查模型定义文件";
			String moduleAttrName=(String)moduleAttrMap.get("name");
			// A blank or missing name is replaced by fixed placeholder text so the tab link still
			// has a visible label.
			if(moduleAttrName==null || moduleAttrName.trim().equals(""))moduleAttrName="null，请检查模型定义文件";
		
			ulSb.append("				<li><a href=\"#"+moduleAttrId+"\">"+moduleAttrName+"</a></li>\r\n");
			
			contentSb.append("			<div id=\""+moduleAttrId+"\" style=\"color: black;  font-size: 14px;background-color: white;\">\r\n");
			contentSb.append("				<div class=\"buttonContainer\">\r\n");
			contentSb.append("					<input class=\"dataConButton\" type=\"button\"  value=\"保存\" onclick=\"forSave('"+moduleAttrId+"')\" />\r\n");
			contentSb.append("				</div>\r\n");
			contentSb.append("				<div class=\"divBody\">\r\n");
			NodeList subModuleList = moduleNode.getChildNodes();
			for(int k = 0;k<subModuleList.getLength();k++){
				Node subModuleNode = subModuleList.item(k);
				// Only element children are rendered. Whitespace text and comment nodes between
				// tags are skipped.
				if(subModuleNode.getNodeType() == Node.ELEMENT_NODE){
					contentSb.append(getSubModuleHtml(subModuleNode));
				}
			}
			contentSb.append("				</div>");
			contentSb.append("			</div>\r\n");
		}
		ulSb.append("			</ul>\r\n");
		HashMap retMap = new HashMap();
		retMap.put("ultab", ulSb.toString());
		retMap.put("ulcontent", contentSb.toString());
		return retMap;
	}
	
	/**
	 * Builds one foldable block titled by the element's name attribute, containing a table with
	 * one row per direct rule child. Children with other tag names produce no row but still count
	 * toward elementCount.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static StringBuffer getSubModuleHtml(Node subModuleNode){
		NamedNodeMap subModuleNodeMap=subModuleNode.getAttributes();
		Map subModuleAttrMap = new HashMap();
		for(int j=0;j<subModuleNodeMap.getLength();j++){
			Node attrNode = subModuleNodeMap.item(j);
			subModuleAttrMap.put(attrNode.getNodeName(), attrNode.getNodeValue());
		}
		String subModuleId=(String)subModuleAttrMap.get("id");
		String subModuleName=(String)subModuleAttrMap.get("name");
		String subModuleIsSys=(String)subModuleAttrMap.get("issys");
		StringBuffer contentSb = new StringBuffer();
		contentSb.append("				<div class=\"foldContentView\">\r\n");
		contentSb.append("						<div class=\"foldTitle\">\r\n");
		contentSb.append("							<label>"+subModuleName+"</label>\r\n");
		contentSb.append("							<a class=\"foldIcon\" unfold=\"yes\"></a>\r\n");
		contentSb.append("						</div>\r\n");
		contentSb.append("					<div class=\"foldContent\" >\r\n");
		contentSb.append("					<table class=\"detailTable\"   style=\"width:100%\">\r\n");
		NodeList ruleNodeList = subModuleNode.getChildNodes();
		// elementCount is the 1-based position among element children, counting non-rule elements
		// too. For example, children <note/><rule/> pass the count 2 for that rule.
		int elementCount = 0;
		for(int j = 0;j<ruleNodeList.getLength();j++){
			Node ruleNode = ruleNodeList.item(j);
			if(Node.ELEMENT_NODE == ruleNode.getNodeType()){
				elementCount++;
				if( "rule".equals(ruleNode.getNodeName())){
					
					contentSb.append("					<tr class=\"tableTrSize\">\r\n");
					contentSb.append(getRuleHtml(ruleNode, elementCount));
					contentSb.append("					</tr>\r\n");
				}
			}
		}
		contentSb.append("					</table>\r\n");
		contentSb.append("					</div>\r\n");
		contentSb.append("				</div>\r\n");
		return contentSb;
	}
	/**
	 * Produces the three cells of one rule row: the id as a label, an input control chosen by
	 * inputtype, and the desc text. The input is pre-filled from the stored value, or from default
	 * when nothing is stored.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static StringBuffer getRuleHtml(Node ruleNode,int elementCount){
		NodeList ruleInfo = ruleNode.getChildNodes();
		Map ruleMap = new HashMap();
		// Rule settings are child elements whose tag name is the key and whose text is the value.
		// A repeated tag overwrites the earlier one.
		for(int k = 0;k<ruleInfo.getLength();k++){
			Node ruleDescN = ruleInfo.item(k);
			if(ruleDescN.getNodeType() == Node.ELEMENT_NODE){
				ruleMap.put(ruleDescN.getNodeName(), ruleDescN.getTextContent());
			}
		}
		String ruleId = (String)ruleMap.get("id");
		String ruleDesc=(String)ruleMap.get("desc");
		String ruleInputType = (String)ruleMap.get("inputtype");
		String ruleDefaultValue = (String)ruleMap.get("default")==null?"":(String)ruleMap.get("default");
		String ruleDataCollection = (String)ruleMap.get("dataCollection");
		@SuppressWarnings("unused")
		String ruleSuffix = (String)ruleMap.get("suffix");
		StringBuffer sb = new StringBuffer("");
		String value="";
		try {
			// Both a null result and any exception from the lookup collapse to an empty string, so
			// either case falls through to the rule's default.
			value = RuleCacheUtil.getRuleValue(ruleId,comId, "N");
			log.debug("ruleId=" + ruleId + ";ruleValue=" + value + ";comId=" + comId);
			if(value==null)value="";
		} catch (Exception e) {
			value="";
		}
		if(value!=null){
			// A stored empty string cannot be told apart from no value; both show the default.
			// When default is missing, the empty string from the line above is kept.
			if("".equals(value))value=ruleDefaultValue;
			sb.append("						<td  class=\"queryLabelTd\" width=\"15%\">\r\n");
			sb.append("							<label> "+ruleId+":</label>\r\n");
			sb.append("						</td>\r\n");
			sb.append("						<td class=\"queryCaseTd\"  width=\"25%\">\r\n");
			// dataCollection holds "key:label" pairs separated by ";". The radio whose key equals
			// the value is checked. For example, "1:Yes;0:No" with value "0" checks the second
			// radio.
			if("radio".equals(ruleInputType)){
				String[] data = ruleDataCollection.split(";");
				for(int i=0;i<data.length;i++){
					String[] keyValue = data[i].split(":");
					// Entries without a ":" are logged and skipped, so the remaining options still
					// render. Parts beyond the second are ignored.
					if(keyValue.length<2){
						log.error("RuleXmlUtil.getRuleHtml.radio error.ruleId="+ruleId);
						continue;
					}
					String checkStr="";
					if(!"".equals(value)&&keyValue[0].equals(value)){
						checkStr=" checked='checked'";
					}else{
						checkStr="";
					}
					sb.append("							<input type='radio' "+checkStr+" name='"+ruleId+"' value='"+keyValue[0]+"'/>"+keyValue[1]+"\r\n");
				}
			}else if("checkbox".equals(ruleInputType)){
				String[] data = ruleDataCollection.split(";");
				for(int i=0;i<data.length;i++){
					String[] keyValue = data[i].split(":");
					if(keyValue.length<2){
						log.error("RuleXmlUtil.getRuleHtml.checkbox error.ruleId="+ruleId);
						continue;
					}
					String checkStr="";
					String[] valueArray = value.split(",");
					if(!"".equals(value)){
						for(int j=0;j<valueArray.length;j++){
							if(keyValue[0].equals(valueArray[j])){
								checkStr=" checked='checked'";
							}
						} 
					}else{
						checkStr="";
					}
					sb.append("							<input type='checkbox'  "+checkStr+" name='"+ruleId+"' value='"+keyValue[0]+"'/>"+keyValue[1]+"\r\n");
				}
			}else if("select".equals(ruleInputType)){
				String[] data = ruleDataCollection.split(";");
				sb.append("							<select  name='"+ruleId+"'>\r\n");
				for(int i=0;i<data.length;i++){
					String[] keyValue = data[i].split(":");
					if(keyValue.length<2){
						log.error("RuleXmlUtil.getRuleHtml.select error.ruleId="+ruleId);
						continue;
					}
					String checkStr="";
					if(!"".equals(value)&&keyValue[0].equals(value)){
						checkStr= "selected='selected'";
					}else{
						checkStr="";
					}
					sb.append("								<option value='"+keyValue[0]+"'"+checkStr+">"+keyValue[1]+"</option>\r\n");
				}
				sb.append("							</select>\r\n");
			}else{
				// Any other inputtype, including a missing one, falls back to a text box. Only the
				// value is escaped, because it sits inside a double-quoted attribute.
				sb.append("							<input type=\"text\" style=\"width:90%;\" class=\"required\" name=\""+ruleId+"\"	 value=\""+escapeHtml(value)+"\" />		\r\n");
			}
			sb.append("						</td>\r\n");
			sb.append("<td   width=\"55%\"  style=\"word-break:break-all\">");
			sb.append(ruleDesc);
			sb.append("</td>\r\n");
		}
		
		
		return sb;
	
	}
	
	/**
	 * Table-row layout for a rule whose values vary per reference id. Column headers come from
	 * refIdHead, ruleValueHead and ruleDescHead, each falling back to fixed text when missing or
	 * empty. If the lookup yields reference ids, the output is a description row, an add-button
	 * row and an editable grid with one row per id. Otherwise it is a single row with a message
	 * naming the rule id.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static StringBuffer getRuleRefTypeHtmls(Node ruleNode,int elementCount){
		NodeList ruleRefTypeInfo = ruleNode.getChildNodes();
		Map ruleMap = new HashMap();
		for(int k = 0;k<ruleRefTypeInfo.getLength();k++){
			Node ruleDescN = ruleRefTypeInfo.item(k);
			if(ruleDescN.getNodeType() == Node.ELEMENT_NODE){
				ruleMap.put(ruleDescN.getNodeName(), ruleDescN.getTextContent());
			}
		}
		String ruleId = (String)ruleMap.get("id");
		String ruleDesc=(String)ruleMap.get("desc");
		String refIdHead = (String)ruleMap.get("refIdHead");
		refIdHead = refIdHead == null || "".equals(refIdHead)?"规则对象":refIdHead;
		String ruleValueHead = (String)ruleMap.get("ruleValueHead");
		ruleValueHead = ruleValueHead == null || "".equals(ruleValueHead)?"规则值":ruleValueHead;
		String ruleDescHead = (String)ruleMap.get("ruleDescHead");
		ruleDescHead = ruleDescHead == null || "".equals(ruleDescHead)?"规则描述":ruleDescHead;
		Map<String,Map> ruleRefMap = new HashMap<String,Map>();
		Set<String> refIdSet = new HashSet<String>();
		// A lookup failure is logged and leaves the empty set, which selects the message branch
		// below.
		try{
			ruleRefMap = getRuleRefMap(ruleId);
			refIdSet = ruleRefMap.keySet();
		}catch (Exception e) {
			log.error("该公司无对应的规则类");
		}
		
		
		StringBuffer sb = new StringBuffer("");
		//判断是否有公司和规则类的关联
		if(refIdSet.size()>0){
			sb.append("					<tr class=\"tableTrSize\">\r\n");
			sb.append("						<td class=\"queryLabelTd\" width=\"30%\">\r\n");
			sb.append("							");
			sb.append("						</td>\r\n");
			sb.append("						<td class=\"queryCaseTd\">\r\n");
			sb.append("							<label > "+ruleDesc+"</label>\r\n");
			sb.append("						</td>\r\n");
			sb.append("					</tr>\r\n");
			
			sb.append("					<tr class=\"tableTrSize\">\r\n");
			sb.append("						<td class=\"queryLabelTd\">\r\n");
			sb.append("							");
			sb.append("						</td>\r\n");
			sb.append("						<td class=\"queryLabelTd\">\r\n");
			sb.append("							<div class=\"buttonContainer\">\r\n ");
			sb.append("								<img class=\"hand\" src=\"/skin/skin2/button/add.jpg\" onclick=\"doAddLine('"+ruleId+"')\" />\r\n ");
			sb.append("							</div>\r\n ");
			sb.append("						</td>\r\n");
			sb.append("					</tr>\r\n");
			
			sb.append("					<tr class=\"tableTrSize\">\r\n");
			sb.append("						<td class=\"queryLabelTd\">\r\n");
			sb.append("							");
			sb.append("						</td>\r\n");
			sb.append("						<td class=\"queryCaseTd\" >\r\n");
			// The grid id is "flextb" plus the element position, for example "flextb3" for the
			// third element child. tableId carries the rule id that doAddLine and doDeleteRow
			// receive.
			sb.append(" 						<table id=\"flextb"+elementCount+"\" tableId=\""+ruleId+"\" class=\"editgrid\" width=\"96%\" listName=\"organList\"  >\r\n");
			sb.append("								<thead> \r\n");
			sb.append("									<tr> \r\n");
			sb.append("										<th width=\"25%\">"+refIdHead+"</th> \r\n");
			sb.append("										<th width=\"25%\">"+ruleValueHead+"</th> \r\n");
			sb.append("										<th width=\"25%\" >"+ruleDescHead+"</th> \r\n");
			sb.append("										<th width=\"5%\" ></th> \r\n");
			sb.append("									</tr> \r\n");
			sb.append("								</thead> \r\n");
			sb.append("								<tbody> \r\n");
			// Row order follows the HashMap key set, so it is not guaranteed to match any stored
			// order. Each entry's map supplies RULE_VALUE and RULE_DESC, escaped because they fill
			// double-quoted attributes.
			for(String refId : refIdSet){
			sb.append("								<tr> \r\n");
			sb.append("									<td><input type=\"text\" readonly=\"true\" name=\"refId\"  value=\""+escapeHtml(refId)+"\" /></td> \r\n");
			sb.append("									<td><input type=\"text\" name=\"ruleValue\"  value=\""+escapeHtml(ruleRefMap.get(refId).get("RULE_VALUE"))+"\" /></td> \r\n");
			sb.append("									<td><input type=\"text\" name=\"ruleDesc\"  value=\""+escapeHtml(ruleRefMap.get(refId).get("RULE_DESC"))+"\" /></td> \r\n");
			sb.append("									<td><img class=\"hand\" src=\"/skin/skin2/flexgrid/delete.png\" onclick=\"doDeleteRow('"+ruleId+"')\" /></td> \r\n");
			sb.append("								</tr> \r\n");
			}
			sb.append("								</tbody> \r\n");
			sb.append("							</table>\r\n");
			sb.append("						</td>\r\n");
			sb.append("					</tr>\r\n");
			
		}else{
			sb.append("					<tr class=\"tableTrSize\">\r\n");
			sb.append("						<td class=\"queryCaseTd\" colspan=\"2\">\r\n");
			sb.append("							<label >该公司没有ID["+ruleId+"]对应的业务规则。</label>\r\n");
			sb.append("						</td>\r\n");
			sb.append("					</tr>\r\n");
		}
		return sb;
	}
	/**
	 * Reads the same rule settings as getRuleRefTypeHtmls and draws the same grid. Here the
	 * description and add button share one div header instead of separate table rows, and the
	 * empty case is a plain div message.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static StringBuffer getRuleRefTypeHtml(Node ruleNode,int elementCount){
		NodeList ruleRefTypeInfo = ruleNode.getChildNodes();
		Map ruleMap = new HashMap();
		for(int k = 0;k<ruleRefTypeInfo.getLength();k++){
			Node ruleDescN = ruleRefTypeInfo.item(k);
			if(ruleDescN.getNodeType() == Node.ELEMENT_NODE){
				ruleMap.put(ruleDescN.getNodeName(), ruleDescN.getTextContent());
			}
		}
		String ruleId = (String)ruleMap.get("id");
		String ruleDesc=(String)ruleMap.get("desc");
		String refIdHead = (String)ruleMap.get("refIdHead");
		refIdHead = refIdHead == null || "".equals(refIdHead)?"规则对象":refIdHead;
		String ruleValueHead = (String)ruleMap.get("ruleValueHead");
		ruleValueHead = ruleValueHead == null || "".equals(ruleValueHead)?"规则值":ruleValueHead;
		String ruleDescHead = (String)ruleMap.get("ruleDescHead");
		ruleDescHead = ruleDescHead == null || "".equals(ruleDescHead)?"规则描述":ruleDescHead;
		Map<String,Map> ruleRefMap = new HashMap<String,Map>();
		Set<String> refIdSet = new HashSet<String>();
		try{
			ruleRefMap = getRuleRefMap(ruleId);
			refIdSet = ruleRefMap.keySet();
		}catch (Exception e) {
			log.error("该公司无对应的规则类");
		}
		
		
		StringBuffer sb = new StringBuffer("");
		//判断是否有公司和规则类的关联
		if(refIdSet.size()>0){
			sb.append("				<div>\r\n");
			sb.append("					<div>\r\n");
			sb.append("							<span> "+ruleDesc+"</span>\r\n");
			sb.append("							<img align=\"right\" class=\"hand\" src=\"/skin/skin2/button/add.jpg\" onclick=\"doAddLine('"+ruleId+"')\" />\r\n ");
			sb.append("					</div>\r\n");

			sb.append(" 				<table id=\"flextb"+elementCount+"\" tableId=\""+ruleId+"\" class=\"editgrid\" width=\"96%\" listName=\"organList\"  >\r\n");
			sb.append("						<thead> \r\n");
			sb.append("							<tr> \r\n");
			sb.append("								<th width=\"25%\">"+refIdHead+"</th> \r\n");
			sb.append("								<th width=\"25%\">"+ruleValueHead+"</th> \r\n");
			sb.append("								<th width=\"25%\" >"+ruleDescHead+"</th> \r\n");
			sb.append("								<th width=\"5%\" ></th> \r\n");
			sb.append("							</tr> \r\n");
			sb.append("						</thead> \r\n");
			sb.append("						<tbody> \r\n");
			for(String refId : refIdSet){
			sb.append("						<tr> \r\n");
			sb.append("							<td><input type=\"text\" readonly=\"true\" name=\"refId\"  value=\""+escapeHtml(refId)+"\" /></td> \r\n");
			sb.append("							<td><input type=\"text\" name=\"ruleValue\"  value=\""+escapeHtml(ruleRefMap.get(refId).get("RULE_VALUE"))+"\" /></td> \r\n");
			sb.append("							<td><input type=\"text\" name=\"ruleDesc\"  value=\""+escapeHtml(ruleRefMap.get(refId).get("RULE_DESC"))+"\" /></td> \r\n");
			sb.append("							<td><img class=\"hand\" src=\"/skin/skin2/flexgrid/delete.png\" onclick=\"doDeleteRow('"+ruleId+"')\" /></td> \r\n");
			sb.append("						</tr> \r\n");
			}
			sb.append("						</tbody> \r\n");
			sb.append("					</table>\r\n");
			sb.append("				</div>\r\n");
			
		}else{
			sb.append("				<div>\r\n");
			sb.append("					该公司没有ID["+ruleId+"]对应的业务规则。\r\n");
			sb.append("				</div>\r\n");
		}
		return sb;
	}
	
	/**
	 * Returns the cached document for the name, or loads "ruleconf/<name>.xml" through the
	 * thread's context class loader, parses it and caches it.
	 */
	private static Document getDocument(String ruleFileName){
		Document document =(Document) documentMap.get(ruleFileName);
		if(document==null){
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			InputStream inputStream = classLoader.getResourceAsStream(xml_path+ruleFileName+".xml");
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try{
				// keep external entities and DTDs out of the parse
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The features are set on the factory before the builder is created so the builder
				// picks them up.
				documentBuilder =factory.newDocumentBuilder();
				// When the resource is missing the stream is null and parse throws. Like any
				// parser or configuration failure, that becomes a RuntimeException naming the
				// file.
				document=documentBuilder.parse(inputStream);
				// Only successful parses are cached, so a failed name is retried on the next call.
				documentMap.put(ruleFileName, document);
			}catch (Exception e) {
				throw new RuntimeException("解析失败"+ruleFileName,e);
			}
		}
		return document;
	}
	
	
	
	/**
	 * Null becomes an empty string, and any other object is escaped through String.valueOf. Both
	 * quote characters are escaped so the result can go inside either kind of quoted attribute.
	 * For example, a<"b"> becomes a&lt;&quot;b&quot;&gt;.
	 */
	private static String escapeHtml(Object text) {
		if (text == null) {
			return "";
		}
		String s = String.valueOf(text);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Returns a new, empty map. Callers read its keys as reference ids and each value as a map
	 * holding RULE_VALUE and RULE_DESC. The declared Exception is what their catch blocks handle.
	 */
	private static Map<String, Map> getRuleRefMap(String ruleId) throws Exception {
		Map<String,Map> ruleRefMap = new HashMap<String,Map>();
		return ruleRefMap;
	}
}
