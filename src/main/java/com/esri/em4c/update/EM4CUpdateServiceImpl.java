/*
 * Reads a report specification through SpecHelper, classifies it by its prefixed map items, and
 * upgrades its embedded URLs and definition scripts. getEM4CReportStatus only reads the spec.
 * upgradeEM4CReport stores the servlet context and loads the 4.4 script text, then runs the 4.3
 * URL pass over VANTAGE_ blocks and the 4.4 script pass over page-header HTMLItems, and writes the
 * spec back only if either pass changed it. The 4.3 pass loads the "newUrls" bundle into a field
 * that the URL helpers read, so it must run before them.
 */
package com.esri.em4c.update;

import com.esri.em4c.webserver.EM4CReport;
import com.esri.em4c.webserver.SpecHelper;
import com.esri.em4c.webserver.util.Mylog;
import com.esri.em4c.webserver.util.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class EM4CUpdateServiceImpl implements IEM4CUpdateService{

	/**
	 * Set by upgradeEM4CReport before read4_4ScriptFile resolves the template path through it.
	 */
	public ServletContext context;
	/**
	 * Text that updateDefScript puts after the opening quote of each old definition script; it is
	 * empty when the template file cannot be read.
	 */
	private String addedDefScript;
	/**
	 * Loaded in upgradeToVersion4_3 and read by the three update*URL helpers.
	 */
	private ResourceBundle props;
	
	@Override
	public EM4CReportInfo getEM4CReportStatus(String campassport, String identifier,String mapPrefix) {
		EM4CReportInfo report=new EM4CReportInfo(identifier);
		try{
			String specxml=SpecHelper.getReportSpec(campassport, "",identifier);
			Document doc=XmlUtils.toDocument(specxml);
			
			List<Element> list=doc.selectNodes("//*[(local-name()='table' and starts-with(@name, '"+mapPrefix+"')) or (local-name()='block' and starts-with(@name, '"+mapPrefix+"')) or (local-name()='image' and starts-with(@name, '"+mapPrefix+"'))]");
			// Example: no prefixed item gives NotEMReport, prefixed images alone give
			// NotConfigured, and any prefixed table or block gives Configured.
			report.setStatus(EM4CReportInfo.STATUS.NotEMReport);
			if (list!=null && list.size()>0){				
				report.setStatus(EM4CReportInfo.STATUS.NotConfigured);
				for (Element ele:list){
					if (ele.getName().equals("table")||ele.getName().equals("block")){
						report.setStatus(EM4CReportInfo.STATUS.Configured);
						break;
					}
				}		
			}
			
		}
		catch(Exception ex){
			// Failures are only logged, so the caller gets whatever status was set before the
			// exception.
			Mylog.getLogger().error("getEM4CReportStatus("+identifier+")", ex);
		}
		return report;
	}


	@Override
	public EM4CReportInfo upgradeEM4CReport(String campassport,
			String identifier, ServletContext context) {
		this.context=context;
		// Must follow the context assignment, because the template path is resolved through it.
		this.addedDefScript=read4_4ScriptFile();
		EM4CReportInfo report=new EM4CReportInfo(identifier);
		try{

			String specxml=SpecHelper.getReportSpec(campassport, "",identifier);
			Document doc=XmlUtils.toDocument(specxml);
			boolean updated=false;
			if (upgradeToVersion4_3(doc)){
				updated=true;
			}
			// Collected once and passed on, so the 4.4 pass does not query the document again.
			ArrayList<Element> defBlocks=getVantageDefScriptsBlocks(doc);
			if (upgradeToVersion4_4(doc,defBlocks)){
				updated=true;
			}
			// An already-current report causes no write, because neither pass reports a change.
			if (updated){
				SpecHelper.updateReportSpec(campassport, "",identifier,doc.asXML());
			}
			// Set even when nothing changed; on an exception this line is skipped and the status
			// is not Upgraded.
			report.setStatus(EM4CReportInfo.STATUS.Upgraded);
		}
		catch(Exception ex){
			Mylog.getLogger().error("upgradeEM4Report("+identifier+")", ex);
		}

		return report;
	}	
	

	/**
	 * True when at least one definition-script HTMLItem exists; a null list is collected from the
	 * document first.
	 */
	private boolean isConfigured(Document doc,ArrayList<Element> defBlocks) {
		if (defBlocks==null){
			defBlocks=getVantageDefScriptsBlocks(doc);
		}
		if (defBlocks.size()>0){
			return true;
		}
		return false;
	}


	private boolean upgradeToVersion4_3(Document doc) {
		boolean updated=false;
		props = ResourceBundle.getBundle("newUrls");
		String xpath="//*[local-name()='block' and starts-with(@name, 'VANTAGE_')]";
		List<Element> blocks=doc.selectNodes(xpath);
		for (Element block:blocks){
			// Expects the contents/conditionalBlocks/conditionalBlockCases chain in every VANTAGE_
			// block; a missing element throws, and the whole upgrade stops without saving.
			Element conditionalBlockCases=block.element("contents").element("conditionalBlocks").element("conditionalBlockCases");
			List<Element> conditionsBlocks=conditionalBlockCases.elements("conditionalBlock");
			for (Element conditionblock:conditionsBlocks){
				// The case's mode picks the helper; a case whose value matches none of the three
				// modes is left unchanged.
				if (conditionblock.attributeValue("refVariableValue").equals(EM4CReport.Mode.DYNAMIC.toString())){
					if (updateDynamicURL(block.attributeValue("name"),conditionblock)){
						updated=true;	
					}
				}
				else if (conditionblock.attributeValue("refVariableValue").equals(EM4CReport.Mode.STATIC.toString())){
					if (updateStaticURL(block.attributeValue("name"),conditionblock)){
						updated=true;	
					}
				}
				else if (conditionblock.attributeValue("refVariableValue").equals(EM4CReport.Mode.STATIC_INTERNAL.toString())){
					if (updateStaticInternalURL(block.attributeValue("name"),conditionblock)){
						updated=true;	
					}
				}
			}
		}
		
		return updated;
	}
	
	private String read4_4ScriptFile() {
		String rs = "";		
		File file = new File(context.getRealPath("Template/upgrade4.4.txt"));
		Mylog.getLogger().debug("read4_4ScriptFile  : "+file.getAbsolutePath());
		try {
			rs = FileUtils.readFileToString(file, "UTF-8");
		} catch (Exception ex) {
			Mylog.getLogger().error("read upgrade4.4.txt error", ex);
		}
		// An empty result is still returned, so an unreadable template leaves the scripts with
		// only their quote kept.
		if (rs.length() ==0)  Mylog.getLogger().error("get empty from upgrade4.4.txt");
		return rs;
	}


	private boolean upgradeToVersion4_4(Document doc,ArrayList<Element> defBlocks) {
		if (defBlocks==null){
			defBlocks=getVantageDefScriptsBlocks(doc);
		}
		boolean updated=false;
		for (int i=0;i<defBlocks.size();i++){
			Element vipReportDefScript=defBlocks.get(i);
			if (updateDefScript(vipReportDefScript)) updated=true;
			
		}		
		return updated;
	}

	private boolean isEM4CReport(Document doc,String mapPrefix){
		List<Element> list= doc.selectNodes("//*[(local-name()='table' and starts-with(@name, '"+mapPrefix+"')) or (local-name()='block' and starts-with(@name, '"+mapPrefix+"')) or (local-name()='image' and starts-with(@name, '"+mapPrefix+"'))]");
		if (list!=null && list.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * True only when every definition script carries the 4.4 marker; an empty list gives true.
	 */
	private boolean isVersion4_4(Document doc,ArrayList<Element> defBlocks) {
		boolean res=true;
		if (defBlocks==null){
			defBlocks=getVantageDefScriptsBlocks(doc);
		}
		String script;
		for (int i=0;i<defBlocks.size();i++){
			Element vipReportDefScript=defBlocks.get(i);
			script=vipReportDefScript.element("dataSource").element("reportExpression").getText();
			res=isVersion4_4(script);
			if (!res)break;
		}		
		return res;
	}
	
	private boolean isVersion4_4(String defScript) {
		// The marker must appear after index 0, so a script that begins with it counts as not
		// upgraded.
		if (defScript!=null && defScript.indexOf("../vantage/bispro/dojo/dojo.js")>0 ){
			return true;
		}
		return false;			
	}
	
	private boolean updateStaticInternalURL(String blockName,Element conditionalBlock){
		boolean updated=false;
		Element n=(Element)conditionalBlock.selectSingleNode(".//*[local-name()='image']//*[local-name()='staticValue' or local-name()='reportExpression']");
		if (n !=null){		
			String txt=n.getText();
			String oldUrl = "";
			String staticUrl="";
			if(txt.indexOf("'")>-1){
				oldUrl=txt.substring(1);
			}
			int i=oldUrl.lastIndexOf("contextId=");
			if (i > -1){
				oldUrl=oldUrl.substring(0, i-1);
			}	
			// The block name prefix picks the bundle key; a case whose URL already equals it
			// (ignoring case) is not counted as a change.
			if (blockName.startsWith("VANTAGE_ESRI")){
				staticUrl=props.getString("VANTAGE_ESRI_STATIC_INTL").trim();
				if (!oldUrl.equalsIgnoreCase(staticUrl)){
					txt=txt.replace(oldUrl, staticUrl);
					updated=true;
				}
			}
			else if (blockName.startsWith("VANTAGE_CHART")){
				staticUrl=props.getString("VANTAGE_CHART_STATIC_INTL").trim();
				if (!oldUrl.equalsIgnoreCase(staticUrl)){
					txt=txt.replace(oldUrl, staticUrl);
					updated=true;
				}
			}					
			n.setText(txt);	
		}
		return updated;
	}
	
	private boolean updateStaticURL(String blockName,Element conditionalBlock) {
		boolean updated=false;
		// Same extraction and replacement as updateStaticInternalURL, using the non-internal
		// bundle keys.
		Element n = (Element)conditionalBlock.selectSingleNode(".//*[local-name()='image']//*[local-name()='staticValue' or local-name()='reportExpression']");
		if (n !=null){		
			String txt=n.getText();
			String oldUrl = "";
			String staticUrl="";
			if(txt.indexOf("'")>-1){
				oldUrl=txt.substring(1);
			}
			int i=oldUrl.lastIndexOf("contextId=");
			if (i > -1){
				oldUrl=oldUrl.substring(0, i-1);
			}			
			if (blockName.startsWith("VANTAGE_ESRI")){
				staticUrl=props.getString("VANTAGE_ESRI_STATIC").trim();
				if (!oldUrl.equalsIgnoreCase(staticUrl)){
					txt=txt.replace(oldUrl, staticUrl);
					updated=true;
				}
			}
			else if (blockName.startsWith("VANTAGE_CHART")){
				staticUrl=props.getString("VANTAGE_CHART_STATIC").trim();
				if (!oldUrl.equalsIgnoreCase(staticUrl)){
					txt=txt.replace(oldUrl, staticUrl);
					updated=true;
				}
			}					
			n.setText(txt);	
		}
		return updated;
	}

	private boolean updateDynamicURL(String blockName,Element conditionalBlock) {
		boolean updated=false;
		// Looks for the HTMLItem script that calls vipReport.drawiframe and keeps its URL in a
		// comment.
		List<Element> dyn=conditionalBlock.selectNodes(".//*[local-name()='HTMLItem']//*[local-name()='reportExpression' or local-name()='staticValue'] ");
	 	if(dyn != null)
	 	{
	 		String txt=null, dynUrl="",oldUrl="";
	 		// only the first script that draws the iframe is updated
	 		for(Element e:dyn){
	 			txt=e.getText();
	 			if(null != txt && txt.contains("vipReport.drawiframe") ) {
	 				// the current URL sits between the first "/*" and the last "*/"
	 				int idx1 = txt.indexOf("/*");
	 				int idx2 = txt.lastIndexOf("*/");	
					oldUrl = txt.substring(idx1+2, idx2);					
					if (blockName.startsWith("VANTAGE_ESRI")){		 				
		 				dynUrl = props.getString("VANTAGE_ESRI_DYN").trim();		 				
		 				if (!oldUrl.equalsIgnoreCase(dynUrl)){
							txt = txt.replace("\"" +oldUrl+"\"", "\"" +dynUrl+"\"");
							txt = txt.replace("*" +oldUrl+"*", "*" +dynUrl+"*");	
							updated=true;
						}			 				
		 			}
		 			else if (blockName.startsWith("VANTAGE_CHART")){	 				
		 				dynUrl = props.getString("VANTAGE_CHART_DYN").trim();
		 				if (!oldUrl.equalsIgnoreCase(dynUrl)){
							txt = txt.replace("\"" +oldUrl+"\"", "\"" +dynUrl+"\"");
							txt = txt.replace("*" +oldUrl+"*", "*" +dynUrl+"*");
							updated=true;
						}	
		 			}				
	 				// The loop ends after the first drawiframe script, even when the block name
	 				// matched neither prefix.
	 				e.setText(txt);
	 				break;
	 			}
	 		}
	 	}
		
		return updated;
	}

	/**
	 * Prepends the 4.4 script text to a definition script that lacks the marker, keeping
	 * everything after the script's first quote.
	 */
	private boolean updateDefScript(Element vipReportDefScript){
		boolean updated=false;
		Element e=vipReportDefScript.element("dataSource").element("reportExpression");
		String script=e.getText();
		int idx;
		boolean upgraded=isVersion4_4(script);
		if(!upgraded){
			idx=script.indexOf("'");
			// Example: "'abc'" becomes "'" + added text + "abc'", so the opening quote stays first
			// and the added text sits inside it.
			script="'"+addedDefScript.concat(script.substring(idx+1));
			e.setText(script);
			updated=true;
		}
		
		return updated;		
	}
	
	/**
	 * Collects, in document order, the HTMLItems directly under page/pageHeader/contents whose
	 * name starts with em4cReportDefinitionScripts.
	 */
	private ArrayList<Element> getVantageDefScriptsBlocks(Document doc){
		ArrayList<Element> list=new ArrayList<Element>();
		List<Element> headers=doc.selectNodes(".//*[local-name()='page']/*[local-name()='pageHeader']/*[local-name()='contents']");
		for(Element header:headers){
			List<Node> content=header.content();
			Iterator<Node> iter=content.iterator();
			while(iter.hasNext()){
				Node node = iter.next();
				// content() also returns text and comment nodes, so only element nodes are
				// checked.
				if(node.getNodeTypeName().equals("Element")){
					Element item = (Element)node;
					if (item!=null &&  item.getName()!=null &&item.getName().equals("HTMLItem")){
						if (item.attributeValue("name")!=null && item.attributeValue("name").startsWith("em4cReportDefinitionScripts")){
							
							list.add(item);
						}
					}
				}
				
			}
		}
		return list;
	}
	

	
}
