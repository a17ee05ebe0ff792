/*
 * Builds an ExcelAbstract import description from an XML file or stream. The root element's
 * attributes set the sheet index, first data row, target class name and the cascade and update
 * values. Each child element becomes an ExcelColumn, and any extra attributes or nested elements
 * on it become ColumnCheck entries keyed by check name. Parse and I/O errors are printed, and a
 * partly filled model is returned.
 */
package torvarex.util.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLUtil {

	public static ExcelAbstract xml2Model(Object xmlFileOrStream){
		ExcelAbstract excel=new ExcelAbstract();
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			Document doc=null;
			if(xmlFileOrStream instanceof File){
				 doc = builder.build((File)xmlFileOrStream);
			}else if(xmlFileOrStream instanceof InputStream){
				doc= builder.build((InputStream)xmlFileOrStream);
			}else {
				// Any other argument type, null included, fails here before parsing; this
				// exception is not caught below.
				throw new IllegalArgumentException("参数不正确"+xmlFileOrStream);
			}
			Element rootEl=doc.getRootElement();
			String sheetIndex=rootEl.getAttributeValue("sheetIndex");
			String startRowIndex=rootEl.getAttributeValue("startRowIndex");
			String destClass=rootEl.getAttributeValue("class");
			String refAdd=rootEl.getAttributeValue("cascade");
			String update=rootEl.getAttributeValue("update");
			// If either attribute is absent or not numeric, parseInt throws NumberFormatException,
			// which is not caught here and so reaches the caller.
			excel.setSheetIndex(Integer.parseInt(sheetIndex));
			excel.setStartRowIndex(Integer.parseInt(startRowIndex));
			excel.setClsName(destClass);
			excel.setRefAdd(refAdd);
			excel.setUpdate(update);
			@SuppressWarnings("unchecked")
			List<Element> list=rootEl.getChildren();
			List<ExcelColumn> columns=new ArrayList<ExcelColumn>();
			excel.setColumns(columns);
			for(Element el:list){
				ExcelColumn column=new ExcelColumn();
				columns.add(column);
				column.setName(el.getAttributeValue("name"));
				column.setUnique(el.getAttributeValue("unique"));
				column.setDistinct(el.getAttributeValue("distinct"));
				column.setIndex(el.getAttributeValue("index"));
				column.setRefIndex(el.getAttributeValue("refIndex"));
				Map<String,ColumnCheck> checks=new HashMap<String, ColumnCheck>();
				column.setChecks(checks);
				for(Object xmlatt:el.getAttributes()){
					Attribute att=(Attribute) xmlatt;
					// Attributes already copied into column fields are skipped. For example, <col
					// name="a" index="2" maxLen="10"/> yields one check, maxLen with value 10.
					if(!"name".equals(att.getName())&&
							!"unique".equals(att.getName())&&
							!"distinct".equals(att.getName())&&
							!"index".equals(att.getName())&&
							!"refIndex".equals(att.getName())){
						// any other attribute is treated as a column check
						ColumnCheck check=new ColumnCheck();
						check.setName(att.getName());
						check.setValue(att.getValue());
						checks.put(check.getName(), check);
					}
				}
				@SuppressWarnings("unchecked")
				List<Element> xmlchecks=el.getChildren();
				// Nested checks are stored after attribute checks, so a nested check with the same
				// name replaces the attribute one. A nested check without a name attribute is
				// stored under a null key.
				for(Element ck:xmlchecks){
					ColumnCheck check=new ColumnCheck();
					check.setName(ck.getAttributeValue("name"));
					check.setValue(ck.getAttributeValue("value"));
					check.setErrMsg(ck.getAttributeValue("errMsg"));
					checks.put(check.getName(), check);
				}
			}
		} catch (JDOMException e) {
			// The model keeps only the fields set before the failure, which may be none.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return excel;
	}
	
	public static void main(String[] args){
		// The parsed model is discarded.
		XMLUtil.xml2Model(new File("E:\\Postage.xml"));
	}
}
