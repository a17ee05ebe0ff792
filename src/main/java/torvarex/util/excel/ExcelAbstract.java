/*
 * Holds one parsed import template: which sheet and start row to read, the ordered list of
 * template columns, the target class name, and extra unique and foreign-key settings. The code has
 * two addressing modes, chosen only by whether the first column has an index: positional, where
 * template column i is spreadsheet cell i, or indexed, where each column's 1-based index string
 * picks its cell. getColumnOfCell, getColumnValues and setTitle use that mapping to turn a
 * spreadsheet row into template order. getUnique, getDistinctColumnNames and getJValidate build
 * arrays from column flags and checks, and setUserFkName and setUserFkValue extend name and value
 * arrays with fkunique entries in the same order.
 */
package torvarex.util.excel;

import torvarex.util.ExcelUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;

/**
 * @description:  导入模板描述 
 * <pre>
模板描述：
<template sheetIndex="0" startRowIndex="1" update="true" cascade="true"  class="类全名">
	<col name="单位" index="1">
	<col name="费目编码" index="10" unique="true">
	<col name="费目名称" index="2">
	<col name="其中：工资部分经费自动测算标准" index="3">
	<col name="工资部分测算参考信息说明" index="11">
	<col name="    国库集中支付单独做列" index="4">
	<col name="委托第三方人员经费自动测算标准" index="5">
	<col name="委托第三方人员经费测算" index="6">
	<col name="相关简要情况描述" index="7">
</template>
cascade 是否引用关联引入字段
update 是否更新重复记录，false和unique="false"都代表不更新
unique="true" 单列数据唯一性判断
distinct="true" excel中单列数据去重复
index="1" 定义excel列序号

注意：当cascade为true时，待引入字段数量必须大于等于column标签数量
</pre>
 * */

public class ExcelAbstract {
	private int sheetIndex = 0;
	private int startRowIndex = 1;
	private List<ExcelColumn> columns;
	private String clsName ;
	private String refAdd;
	private String update;
	
	/**
	 * Extra pairs appended after a row's data: keys go onto the name array through setUserFkName,
	 * and each value's toString goes onto the value array through setUserFkValue.
	 */
	private Map<String,Object> fkunique;
	/**
	 * These names are appended after the unique-flagged columns in getUnique, so setting them lets
	 * check pass even when no column is marked unique.
	 */
	private List<String> pkunique;//主键唯一行判断
	
	public int getSheetIndex() {
		return sheetIndex;
	}
	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}
	public int getStartRowIndex() {
		return startRowIndex;
	}
	public void setStartRowIndex(int startRowIndex) {
		this.startRowIndex = startRowIndex;
	}
	public List<ExcelColumn> getColumns() {
		return columns;
	}
	public void setColumns(List<ExcelColumn> columns) {
		this.columns = columns;
	}
	public String getClsName() {
		return clsName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
	
	/**
	 * Returns the literal string "true" when the template is usable; otherwise it returns all
	 * failing messages joined, each ending in a space.
	 */
	public String check(){
		StringBuilder errMsg = new StringBuilder();
		if(columns==null || columns.size()==0){
			errMsg.append("导入列数不能为0 ");
		}
		// getUnique returns null only when there are columns, none has unique="true", and pkunique
		// is null or empty; with no columns it returns an empty array, so only the column-count
		// message appears.
		if(getUnique()==null){
			errMsg.append("描述模板必须含有属性unique的列 ");
		}
		if(getClsName()==null){
			errMsg.append("class属性不能为空 ");
		}
		return errMsg.length()==0?"true":errMsg.toString();
	}
	/**
	 * 获取模板中列名
	 * @return String[]
	 * */
	public String[] getColumnNames(){
		if(columns==null || columns.size()==0)
			return new String[]{};
		String[] names = new String[columns.size()];
		for(int i=0;i<columns.size();i++){
			ExcelColumn col = columns.get(i);
			names[i] = col.getName();
		}
		return names;
	}
	/**
	 * 获取模板中存在去重的属性【distinct】
	 * @return String[]
	 * */
	public String[] getDistinctColumnNames(){
		// Unlike getColumnNames, this returns null rather than an empty array, both for no columns
		// and for no column marked distinct.
		if(columns==null || columns.size()==0)
			return null;
		String[] distinct = null;
		for(int i=0;i<columns.size();i++){
			ExcelColumn col = columns.get(i);
			if("true".equals(col.getDistinct())){
				// Each match copies the array into one that is one element longer, so names keep
				// column order.
				if(distinct==null){
					distinct = new String[]{col.getName()};
				}else{
					String[] newdis = new String[distinct.length+1];
					System.arraycopy(distinct, 0, newdis, 0, distinct.length);
					newdis[newdis.length-1] = col.getName();
					distinct = newdis;
				}
			}
		}
		return distinct;
	}
	
	public Class getDestClass(){
		Class dest = null;
		try {
			// An unknown class name is printed and null is returned, so callers must handle a null
			// Class.
			dest = Class.forName(this.clsName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return dest;
	}
	public String[] getUnique(){
		if(columns==null || columns.size()==0)
			return new String[]{};
		String[] unique = null;
		for(int i=0;i<columns.size();i++){
			ExcelColumn col = columns.get(i);
			if("true".equals(col.getUnique())){
				if(unique==null){
					unique = new String[]{col.getName()}; 
				}else{
					String[] newdis = new String[unique.length+1];
					System.arraycopy(unique, 0, newdis, 0, unique.length);
					newdis[newdis.length-1] = col.getName();
					unique = newdis;
				}
			}
		}
		// Primary-key names come after the flagged column names, e.g. flagged "code" plus pkunique
		// ["id"] gives ["code","id"].
		if(pkunique!=null){
			for(String name:pkunique){
				if(unique==null){
					unique = new String[]{name}; 
				}else{
					String[] newdis = new String[unique.length+1];
					System.arraycopy(unique, 0, newdis, 0, unique.length);
					newdis[newdis.length-1] = name;
					unique = newdis;
				}
			}
		}
		return unique;
	}
	public JValidate getJValidate(){
		String[] valName = null;
		String[] valValue = null;
		String[] msgName = null;
		String[] msgValue = null;
		// Requires columns and every column's checks map to be non-null; entries are named
		// "column.check" and follow each map's key iteration order.
		for(int i=0;i<columns.size();i++){
			ExcelColumn col = columns.get(i);
			Map<String, ColumnCheck> checks = col.getChecks();
			for(String key:checks.keySet()){
				ColumnCheck check = checks.get(key);
				if(valName==null){
					valName = new String[1];
					valName[0] = col.getName()+"."+check.getName();
					valValue = new String[1];
					valValue[0] = check.getValue();
				}else{
					String[] newName = new String[valName.length + 1];
					System.arraycopy(valName, 0, newName, 0, valName.length);
					newName[newName.length-1] = col.getName()+"."+check.getName();
					valName = newName;
					String[] newValue = new String[valValue.length + 1];
					System.arraycopy(valValue, 0, newValue, 0, valValue.length);
					newValue[newValue.length-1] = check.getValue();
					valValue = newValue;
				}
				String msg = check.getErrMsg();
				// Only checks with a non-empty message are recorded, so the message arrays can be
				// shorter than the value arrays and line up with them by name, not by position.
				if(!(msg==null || "".equals(msg))){
					if(msgName==null){
						msgName = new String[1];
						msgName[0] = col.getName()+"."+check.getName();
						msgValue = new String[1];
						msgValue[0] = check.getErrMsg();
					}else{
						String[] newName = new String[msgName.length + 1];
						System.arraycopy(msgName, 0, newName, 0, msgName.length);
						newName[newName.length-1] = col.getName()+"."+check.getName();
						msgName = newName;
						String[] newValue = new String[msgValue.length + 1];
						System.arraycopy(msgValue, 0, newValue, 0, msgValue.length);
						newValue[newValue.length-1] = check.getErrMsg();
						msgValue = newValue;
					}
				}
			}
		}
		// When no column has any check, both name and value arrays reach JValidate as null.
		JValidate validate = new JValidate(valName, valValue);
		validate.setErrMsg(msgName, msgValue);
		return validate;
	}
	public String getRefAdd() {
		return refAdd;
	}
	public void setRefAdd(String refAdd) {
		this.refAdd = refAdd;
	}
	public String getUpdate() {
		return update;
	}
	public void setUpdate(String update) {
		this.update = update;
	}
	public Map<String, Object> getFkunique() {
		return fkunique;
	}
	public void setFkunique(Map<String, Object> fkunique) {
		this.fkunique = fkunique;
	}
	public List<String> getPkunique() {
		return pkunique;
	}
	public void setPkunique(List<String> pkunique) {
		this.pkunique = pkunique;
	}
	/**
	 * excel 单行数据取值
	 * @param String[] values 所有列集合
	 * @return String[] 模板列集合
	 * */
	public String[] getColumnValues(String[] values){
		if(columns==null || columns.size()==0)
			return new String[]{};
		// The mode depends only on the first column; in positional mode a row longer than the
		// template is cut to the column count, and a shorter one is returned as is.
		if(columns.get(0).getIndex()==null){
			return values.length>columns.size()?Arrays.copyOf(values, columns.size()):values;
		}else{
			String[] v = new String[columns.size()];
			int i=0;
			for(ExcelColumn col:columns){
				if(col.getRefIndex()==null || "".equals(col.getRefIndex())){
					// Indexes are 1-based, so index "10" reads values[9].
					v[i]=values[Integer.valueOf(col.getIndex())-1];
				}else{
					// A column with refIndex is filled only when the referenced column's cell is
					// non-empty; otherwise it becomes "", and an unmatched refIndex throws.
					ExcelColumn ref = getExcelColumnByIndex(col.getRefIndex());
					if(ref==null){
						throw new RuntimeException("没有找到列"+col.getName()+"中属性refIndex所对应的列"+col.getRefIndex());
					}else{
						String refValue = values[Integer.valueOf(ref.getIndex())-1];
						if(!(refValue==null  || "".equals(refValue))){
							v[i]=values[Integer.valueOf(col.getIndex())-1];
						}else{
							v[i]="";
						}
					}
				}
				i++;
			}
			return v;
		}
			
	}
	/**
	 * 获取excel第i列(从0开始)所属的模板列，不属于模板的列返回null
	 * */
	public ExcelColumn getColumnOfCell(int i){
		// i is 0-based, so in indexed mode cell 9 is looked up as index "10"; in positional mode
		// cells past the template return null.
		if(columns.get(0).getIndex()==null){
			return i<columns.size()?columns.get(i):null;
		}
		return getExcelColumnByIndex(String.valueOf(i+1));
	}
	private ExcelColumn getExcelColumnByIndex(String refIndex) {
		for(int i=0;i<columns.size();i++){
			ExcelColumn col = columns.get(i);
			// Matching is by exact string, so every column needs a non-null index in indexed mode.
			if(col.getIndex().equals(refIndex)){
				return col;
			}
		}
		return null;
	}
	public String[] setUserFkName(String[] jsonStr) {
		if(fkunique!=null && fkunique.size()>0){
			int l = jsonStr.length;
			// Grows the array by the map size and writes the keys after the original names, e.g. 3
			// names plus 2 keys gives a length of 5.
			jsonStr = Arrays.copyOf(jsonStr, jsonStr.length+fkunique.size());
			int i=0;
			for(String key:fkunique.keySet()){
				jsonStr[l+i] = key;
				i++;
			}
		}
		return jsonStr;
	}
	/**
	 * 设置导入表头字段内容
	 * */
	public void setTitle(Map<String, String> title, Row row) {
		if(columns==null || columns.size()==0)
			return;
		// Reads every cell up to getLastCellNum; in indexed mode the row must reach the highest
		// index or the lookup below goes out of bounds.
		String[] values = new String[row.getLastCellNum()];
		for(int i=0;i<values.length;i++){
			ExcelColumn col = getColumnOfCell(i);
			// Cells outside the template become "" and are not converted.
			values[i] = col==null?"":ExcelUtils.getCellValue(row.getCell(i),col);
		}
		String[] val = values;
		if(columns.get(0).getIndex()!=null){
			String[] v = new String[columns.size()];
			int i=0;
			for(ExcelColumn col:columns){
				v[i]=values[Integer.valueOf(col.getIndex())-1];
				i++;
			}
			val = v;
		}
		for(int i=0;i<val.length && i<columns.size();i++){
			String key = this.getColumnNames()[i];
			// The key is cut at the last dot, so a column named "unit.name" stores its header
			// under "unit".
			if(key.contains(".")){
				title.put(key.substring(0,key.lastIndexOf(".")), val[i]);
			}else{
				title.put(key, val[i]);
			}
		}
	}
	public String[] setUserFkValue(String[] values) {
		if(fkunique!=null && fkunique.size()>0){
			int l = values.length;
			values = Arrays.copyOf(values, values.length+fkunique.size());
			int i=0;
			for(String key:fkunique.keySet()){
				// Values follow the same fkunique key order as setUserFkName, so names and values
				// pair up when the map is unchanged between the two calls; a null value throws.
				values[l+i] = fkunique.get(key).toString();
				i++;
			}
		}
		return values;
	}
	
}
