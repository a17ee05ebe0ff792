/*
 * Imports the rows of one Excel sheet into database entities. Each row is read cell by cell and
 * validated per column, then turned into a JSON object and a bean of the destination class. The
 * bean is checked against keys in the database and keys already accepted from the sheet, linked to
 * its referenced records, and buffered for batch saving through CommonService. Lookup maps are
 * loaded lazily by the first row that reaches that stage, and reloaded after a referenced record
 * is added. Outcomes are tallied in a Result, with "$field" placeholders replaced by Excel column
 * titles.
 */
package torvarex.util.excel;

import torvarex.service.facade.CommonService;
import torvarex.util.BeanUtils;
import torvarex.util.ExcelUtils;
import torvarex.util.HibernateUtils;
import torvarex.util.JsonUtils;
import torvarex.util.StringUtils;
import torvarex.vo.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelImport {

	
	/**
	 * Runs every query, batch save and referenced-record insert; it is not created here, so it
	 * must be injected through setCommonService before an import.
	 */
	private CommonService commonService;
	//数据库中已存在的数据ID
	private Map<String,String> ids;
	//传入excel中主键对象的关系
	private Map<String,String> idsexcel;
	//excel 中列名与字段对象的关系
	private Map<String,String> title;
	//excel 中关联类数据 id与关键字段的关系
	private Map<String,Map<String,String>> fkids;
	//excel 中非重复字段ID与字段的关系
	private Map<String,Map<String,String>> distanct;
	/**
	 * JSON field names whose values may not repeat, either against the database or among rows
	 * already accepted from the sheet; null turns the check off.
	 */
	private String[] distanctColumn;
	
	
	//------------ids 数据是否已经初始化
	private boolean initflag = false;
	//需要保存的数据
	private List<Object> save2db1;
	/**
	 * Second buffer, used only once save2db1 has reached SAVENUM pending rows without being flushed.
	 */
	private List<Object> save2db2;
	/**
	 * Flush size of each buffer.
	 */
	private final int SAVENUM = 200;
	/**
	 * Only the accessors read this field; the import uses the sheet index it gets from the
	 * ExcelAbstract, and copies it here only when that index is above 0.
	 */
	private int sheetIndex = 0;
	/**
	 * Copied from the ExcelAbstract only when its start row is not 1; the row loop uses the local
	 * value, not this field.
	 */
	private int beginRow = 1;
	/**
	 * Row handed to excelAbstract.setTitle to build the title map; no setter changes it, so row 0
	 * is always the title row.
	 */
	private int titleIndex = 0;
	/**
	 * When true, a referenced record that cannot be found is saved as new and the row goes on; the
	 * import only ever switches this on, so it stays true for later imports on the same instance
	 * unless setFkadd(false) is called.
	 */
	private boolean fkadd = false;
	/**
	 * When true, a row whose unique key matches a stored record takes that record's id and counts
	 * as an update; when false such a row is rejected. Like fkadd, the import only ever switches
	 * it on.
	 */
	private boolean update = false;
	
	/**
	 * @param o
	 * @param unique 唯一键
	 * @return 找到对应id并已设置返回"true"，没有找到返回"false"，唯一键无值返回"null"，Excel中重复返回"-1"
	 * @throws SecurityException 
	 * @throws InvocationTargetException 
	 * @throws NoSuchMethodException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private String setpkId (JSONObject jsonobj ,Object o , String[] unique , Map<String,String>... idss) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Class cls = o.getClass();
		String pk = BeanUtils.getBeanIdName(cls);
		
		// Maps are tried in the order given, and the first one holding the row's key decides the
		// result; a key found in none of them, or an empty map list, gives "false".
		for (int index = 0 ; index < idss.length ; index++){
			Map<String, String> ids = idss[index];
			
		//查找数据中重复
		
		StringBuilder sb = new StringBuilder();
		// The key is the unique fields' values appended in order with no separator, e.g. code "A1"
		// and name "Bolt" give "A1Bolt", the same form list2map builds from query rows.
		for (int i = 0 ;i< unique.length ;i++){
			sb.append(JsonUtils.getJSONObjectValue(jsonobj,unique[i]));
		}
		
		String value = "";
		if ("".equals(sb.toString())){
			System.out.println(cls.getSimpleName() + "无值返回");
			return "null";
		} else if (ids.containsKey(sb.toString())){
			value = ids.get(sb.toString());
		}
		// value stays "" when the key is absent, so an entry stored with an empty id counts as no
		// match and the next map is tried.
		if (!"".equals(value)){
			// "-1" is the marker torvaRex stores for keys already accepted from this sheet, so a
			// match here means a duplicate row in the file.
			if (value.equals("-1")){
				return "-1";
			}
			// Primitive long and int are swapped for their wrapper classes because only those have
			// valueOf(String); the setter is still looked up with the getter's own type. Example:
			// "17" with getId() returning long becomes Long.valueOf("17") passed to setId(long).
			Class p = cls.getMethod("get" + StringUtils.upperCaseFirstChar(pk)).getReturnType();
			Class valueOfp = p;
			if (p.getSimpleName().equals("long")){
				valueOfp = Long.class;
			} else if (p.getSimpleName().equals("int")){
				valueOfp = Integer.class;
			}
			Object pam = valueOfp.getMethod("valueOf",String.class).invoke(null , value);
			cls.getMethod("set" + StringUtils.upperCaseFirstChar(pk),p).invoke(o, pam);
			return "true";
		}
	}
		return "false";
	}
	
	/**
	 * Fills ids with each stored record's concatenated unique values mapped to its id, distanct
	 * with each distinct column's stored values mapped to their ids, and fkids with, per reference
	 * path, the referenced class's key values mapped to its id. Each pam lists the id field first,
	 * matching list2map's use of column 0 as the id.
	 */
	private void initIds(Object o , String[] unique ,  String[] fkjson , JSONObject jsonobj)
			throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
		
		Class cls = o.getClass();
		String pk = BeanUtils.getBeanIdName(cls);
		
		String[] pam = new String[unique.length + 1];
		pam[0]=pk;
		System.arraycopy(unique, 0, pam, 1, unique.length);
		Page page = HibernateUtils.buildQuerybyObject(o.getClass(), jsonobj,null , pam);
		ids = list2map(pam, commonService.findByHql(page.getHql(), page.getQueryList()));
		
		if (distanctColumn!=null && distanctColumn.length > 0){
			for (String col : distanctColumn){
				pam = new String[2];
				pam[1] = col;
				pam[0] = pk;
				page = HibernateUtils.buildQuerybyObject(o.getClass(), jsonobj,null , pam);
				Map<String,String> values = list2map(pam, commonService.findByHql(page.getHql(), page.getQueryList()));
				// A reload after a cascade keeps the values of rows already accepted from the sheet.
				if (distanct.get(col) != null) values.putAll(distanct.get(col));
				distanct.put(col, values);
			}
		}
		
		// Key names come from JsonUtils.getKeys for the path, the same call torvaRex makes when
		// matching a row's reference, so both sides build keys from the same fields.
		for (String fk : fkjson){
			cls = getFieldClass(o, fk);
			unique = JsonUtils.getKeys(jsonobj, fk, "");
			pk = BeanUtils.getBeanIdName(cls);
			pam = new String[unique.length + 1];
			pam[0]=pk;
			System.arraycopy(unique, 0, pam, 1, unique.length);
			page = HibernateUtils.buildQuerybyObject(getFieldObject(o,fk).getClass(), jsonobj,null , pam);
			fkids.put(fk, list2map(pam, commonService.findByHql(page.getHql(), page.getQueryList())));
		}
	}

	
	/**
	 * Getters run on the live objects for every segment but the last, so each of those must be
	 * non-null; the last segment must be declared on the runtime class reached, as
	 * getDeclaredField does not search superclasses. Example: "product.type" calls getProduct()
	 * and returns the declared type of field type.
	 */
	private Class getFieldClass(Object o, String fk)
			throws SecurityException, NoSuchFieldException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Class cls = null;
		Object curObj = o;
		if (fk.indexOf('.')>0){
			String[] colNames= fk.split("\\.");
			for(int i=0;i<colNames.length-1;i++){
		 		 curObj=curObj.getClass().getMethod("get"+StringUtils.upperCaseFirstChar(colNames[i])).invoke(curObj);
		 	}
			Class fcls = curObj.getClass();
		 	Field field= fcls.getDeclaredField(colNames[colNames.length-1]);
			cls = field.getType();
		} else {
			cls = o.getClass().getDeclaredField(fk).getType();
		}
		return cls;
	}
	
	/**
	 * Returns null as soon as a link before a getter call is null, so the caller skips a reference
	 * the row left empty.
	 */
	private Object getFieldObject(Object o, String fk)
			throws SecurityException, NoSuchFieldException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Object curObj = o;
		String[] colNames= fk.split("\\.");
		for(int i=0;i<colNames.length;i++){
			if (curObj == null) return null;
	 		curObj=curObj.getClass().getMethod("get"+StringUtils.upperCaseFirstChar(colNames[i])).invoke(curObj);
	 	}
		return curObj;
	}
	
	
	/**
	 * Column 0 of each projection row is the id; the remaining columns are appended as the key
	 * with nulls skipped. Example: row {5, "A1", null} gives "A1" -> "5"; when two rows share a
	 * key the later one wins.
	 */
	private Map<String,String> list2map(String[] pam , List<Object> findByHql){
		
		Map<String,String> map = new HashMap<String,String>();
		Object[] objs ;
		StringBuilder sb;
		for (Object object : findByHql){
			objs = (Object[])object;
			sb = new StringBuilder();
			for (int i=1 ;i<objs.length; i++){
				if (objs[i] != null) sb.append(String.valueOf(objs[i]));
			}
			map.put(sb.toString(), objs[0].toString());
		}
		return map;
	}


	/**
	 * 获得commonService对象
	 * @return
	 */
	public CommonService getCommonService() {
		return commonService;
	}
	/**
	 * 设置commonService对象
	 * @param commonService
	 */
	public void setCommonService(CommonService commonService) {
		this.commonService = commonService;
	}
	/**
	 * 统计并记录错误信息，将$字段名替换为excel列名
	 * @param i
	 * @param result
	 * @param errMsg
	 * @param sheet
	 */
	private void addErr(int i, Result result, String errMsg , int sheet){
		result.addErrCount();
		int e ;
		// Each pass replaces one "$name" token, ending at the next space or at the end of the
		// text, with that field's Excel title or the bare name when no title is known. Example:
		// "关联项 $product 没有找到！" with title product -> "产品" becomes "关联项 产品 没有找到！".
		while (errMsg.contains("$")){
			String k;
			e = errMsg.indexOf(' ' , errMsg.indexOf('$'));
			k = errMsg.substring(errMsg.indexOf('$') + 1,(e>0 ? e : errMsg.length()));
			String value = title.get(k);
			errMsg = errMsg.replace("$"+k, (value == null ? k: value));
		}
		// Rows are reported 1-based (index 4 shows as row 5), and the sheet prefix appears only
		// for sheet indexes above 0.
		result.addErrMsg( (sheet>0? "第"+sheet+"sheet页 " : "")+ "第"+(i+1)+"行:"+errMsg);
	}
	
	
	/**
	 * 将json数据输入数据库
	 * @param jsonobj
	 * @param pkcls
	 * @param unique 唯一键 包含关联类数据中外键的键 例如订单 configid productid 确定唯一 需要关联错误 子项的 productid 和 产品的 productid 重复
	 * @return
	 * @throws IllegalArgumentException 
	 * @throws SecurityException 
	 * @throws IllegalAccessException 
	 * @throws InvocationTargetException 
	 * @throws NoSuchMethodException 
	 * @throws NoSuchFieldException 
	 */
	private String torvaRex(JSONObject jsonobj ,Class pkcls , String[] unique , String[] fkjson ,TorvaRex handler) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException{
		// Returns "insert" or "update" when the row is buffered, otherwise the message to report.
		// A rejected row leaves the buffers, idsexcel and distanct unchanged, though a referenced
		// record added under fkadd stays saved.
		boolean isupdate = false;
		
		String rtn1 = handler.validateBeforeDB(jsonobj);
		
		System.out.println(jsonobj);
		JsonConfig config = new JsonConfig();
		config.setHandleJettisonEmptyElement(true);
		config.setRootClass(pkcls);
		Object o = JSONObject.toBean(jsonobj, config);
		if (! rtn1.equalsIgnoreCase(TorvaRex.SUCCESS)){
			return rtn1;
		}
		
		// Loaded on the first row that passes validateBeforeDB, since initIds needs a bean and
		// JSON row to derive the query classes and key names; clearing initflag later forces a
		// reload on the next row.
		if (!initflag){
			initIds(o,unique,fkjson,jsonobj);
			initflag=true;
		}
		
		if (distanctColumn != null){
			// In update mode the value that the row's own record already holds is no duplicate.
			StringBuilder key = new StringBuilder();
			for (int i = 0 ;i< unique.length ;i++){
				key.append(JsonUtils.getJSONObjectValue(jsonobj,unique[i]));
			}
			// Rows accepted from the sheet are stored with "" in distanct, so a value repeated
			// within the sheet never equals ownId and is always rejected; outside update mode
			// ownId is null and any match is rejected.
			String ownId = update ? ids.get(key.toString()) : null;
			for (String col : distanctColumn){
				Object colValue = pkcls.getMethod("get"+StringUtils.upperCaseFirstChar(col)).invoke(o);
				if (colValue != null && distanct.get(col).containsKey(String.valueOf(colValue))
						&& !distanct.get(col).get(String.valueOf(colValue)).equals(ownId)){
					return "数据库中字段$" + col + " 有重复" ;
				}
			}
		}
		
		// idsexcel is searched before ids, so a key repeated in the sheet is reported as a sheet
		// duplicate even when it also exists in the database.
		String srtn = setpkId(jsonobj,o, unique ,idsexcel ,ids);
		if (srtn.equals("true")){
			if (!update){
				return "数据库中已经存在该条记录！" ;
			} else {
				isupdate = true;
			}
		} else if (srtn.equals("false")){
			isupdate = false;
		} else if (srtn.equals("null")){
			return "唯一键无值！" ;
		} else {
			return "表格中有重复记录" ;
		}
	
		String[] col;
		Object obj;
		// A match copies the referenced id onto the nested object. An empty key clears a top-level
		// reference and leaves dotted paths as built. No match saves the nested object under
		// fkadd, otherwise rejects the row.
		for (int i=0 ;i< fkjson.length ;i++){
			col = JsonUtils.getKeys(jsonobj,fkjson[i],"");
			obj = getFieldObject(o,fkjson[i]);
			if (obj == null){
				continue;
			}
			srtn = setpkId(JsonUtils.getJSONObject(jsonobj, fkjson[i]), obj, col,fkids.get(fkjson[i]));
			if (srtn.equals("null")){
				if (!fkjson[i].contains(".")){
					System.out.println(o.getClass().getSimpleName()+" set"+fkjson[i]+" ");
					// The setter is found by the nested object's runtime class, so its parameter
					// type must be exactly that class.
					Method method = o.getClass().getMethod("set"+StringUtils.upperCaseFirstChar(fkjson[i]) ,obj.getClass());
					method.invoke(o, new Object[]{null});
				}
			} else if (srtn.equals("true")){
				continue;
			} else {
				if (fkadd){
					// The referenced object is saved at once rather than buffered, and clearing
					// initflag makes the next row reload ids, distanct and fkids from the
					// database.
					commonService.addObject(obj);
					initflag = false;
					continue;
				}
				return "关联项 $" + fkjson[i] +" 没有找到！";
			}
		}
		
		String rtn2 = handler.validateAfterDB(o);
		if (! rtn2.equalsIgnoreCase(TorvaRex.SUCCESS)){
			return rtn2;
		}
		
		String rtnstr = "";
		if (isupdate){
			rtnstr = "update";
		} else {
			rtnstr = "insert";
		}
		
		// The buffer check comes before saving in torvaRex(InputStream...), so save2db1 reaches
		// exactly SAVENUM and is then flushed.
		if (save2db1.size() < SAVENUM){
			save2db1.add(o);
		} else {
			save2db2.add(o);
		}
		StringBuilder sb = new StringBuilder();
		String value = null;
		// The key is recorded as "-1" only after every check has passed, so a rejected row does
		// not block a later row with the same key.
		for (int i = 0 ;i< unique.length ;i++){
			value = (String) JsonUtils.getJSONObjectValue(jsonobj,unique[i]);
			sb.append(value);
		}
		idsexcel.put(sb.toString(), "-1");
		
		// Accepted values are stored with an empty id, the form the distinct check treats as a
		// conflict for every later row.
		if (distanctColumn != null){
			Object colValue;
			
			for (String dcol : distanctColumn){
				colValue= pkcls.getMethod("get"+StringUtils.upperCaseFirstChar(dcol)).invoke(o);
				if (colValue !=null) {
					distanct.get(dcol).put(String.valueOf(colValue),"");
				}
			}
		}
		return rtnstr;
	}
	
	
	/**
	 * Opens the file, delegates to the stream overload and closes the stream in finally; a missing
	 * file yields a Result with one message and an error count of 0.
	 */
	public Result torvaRex(File upload , String filename , ExcelAbstract excelAbstract , TorvaRex handler){
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(upload);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Result result = new Result();
			result.addErrMsg("文件不存在！");
			return result;
		}
		try {
			return torvaRex(inputStream , filename , excelAbstract ,handler);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 接收客户导入请求  将excel 中数据保存在数据库中，对主键和字段值进行校验
	 * @param inputStream excel 数据流
	 * @param filename excel 文件名称 主要校验是office2003 还是2007  根据扩展名
	 * @param excelAbstract 数据处理模板
	 * 		包括 字段名称，字段类型，字段名称对应excel中哪列的字段对应实体类中的字段，
	 * 		字段唯一键（多个时需使用逗号","隔开）(对于关联数据中与主键值相同且在表格中多级使用的数据时，需要增加关联数据的主键字段)
	 * @return 返回执行结果数据信息
	 */
	public Result torvaRex(InputStream inputStream , String filename , ExcelAbstract excelAbstract, TorvaRex handler){
		// The sheet and start row used below are the local values; fkadd and update are copied
		// only when "true", so a "false" in the template does not switch them off.
		String[] jsonStr = excelAbstract.getColumnNames();
		String[] unique = excelAbstract.getUnique();
		JValidate validate = excelAbstract.getJValidate();
		
		int sheetIndex = excelAbstract.getSheetIndex();
		if (sheetIndex > 0){
			setSheetIndex(sheetIndex);
		}
		
		int beginRow = excelAbstract.getStartRowIndex();
		if (beginRow !=1){
			setBeginRow(beginRow);
		}
		
		String refAdd = excelAbstract.getRefAdd();
		if ("true".equals(refAdd)){
			setFkadd(true);
		}
		
		String update = excelAbstract.getUpdate();
		if ("true".equals(update)){
			setUpdate(true);
		}
		
		String[] distinct = excelAbstract.getDistinctColumnNames();
		if (distinct != null){
			setDistanctColumn(distinct);
		}
		
		JsonUtils.setDataFormat2JAVA();
		
		// The maps, buffers and initflag are replaced so every import loads its lookups from the
		// database again; the settings fields are not reset.
		initflag = false;
		title = new HashMap<String,String>();
		ids = new HashMap<String,String>();
		idsexcel = new HashMap<String,String>();
		distanct = new HashMap<String,Map<String,String>>();
		save2db1 = new ArrayList<Object>();
		save2db2 = new ArrayList<Object>();
		fkids = new HashMap<String,Map<String,String>>();
		Result result = new Result();
		String check = excelAbstract.check();
		if (! "true".equals(check)){
			result.addErrMsg(check);
			return result;
		}
		Class pkcls = excelAbstract.getDestClass();
		
		// fkcol collects each distinct path prefix of the dotted names after setUserFkName.
		// Example: "code", "product.code" and "product.type.name" give "product" and
		// "product.type"; with no dotted names it stays empty and no references are handled.
		String[] fkcol = new String[0];
		// Only the length of keys is used, to bound the validation loop over jsonStr.
		String[] keys = jsonStr;
		Map<String,String> fmap = new HashMap<String,String>();
		jsonStr = excelAbstract.setUserFkName(jsonStr);
		for (int i=0 ; i<jsonStr.length ; i++){
			String fkName = jsonStr[i];
			if ( fkName.indexOf('.')>-1 ){
				fmap.put( fkName.substring( 0,fkName.lastIndexOf('.') ),"");
			}
		}
		if (fmap.size()>0){
			fkcol = fmap.keySet().toArray(new String[1]);
		}
		
		String errMsg = "";
		long dbtime = 0l;
		long exceltime = 0l;
		long acctime = 0l;
		long errtime = 0l;
		long bexceltime = 0l;
		long valitime = 0l;
		long b;
		long end ;
		try {
			b= System.currentTimeMillis();
			Workbook workbook ;
			// Chosen by extension only: a name ending in "xls" uses the binary reader, one ending
			// in "xlsx" the XML reader; any other ending, upper case included, is rejected.
			if (filename.endsWith("xls")){
				workbook = new HSSFWorkbook(inputStream);
			} else if (filename.endsWith("xlsx")){
				workbook = new XSSFWorkbook(inputStream);
			} else {
				result.addErrMsg("文件类型不正确！");
				return result;
			}
			end = System.currentTimeMillis();
			bexceltime += (end - b);
			
			Sheet sheet = workbook.getSheetAt(sheetIndex);
			
			Row row;
			int rowNum = sheet.getLastRowNum();
			// getLastRowNum is zero-based, so 0 means there is no row after the first.
			if (rowNum == 0 ){
				result.addErrMsg("记录为空！");
				return result;
			} 
			// The column count comes from row 0, not titleIndex.
			int colNum = sheet.getRow(0).getLastCellNum();
			excelAbstract.setTitle(this.title, sheet.getRow(titleIndex));
			Cell cell;
			b= System.currentTimeMillis();
			// i is the zero-based row index also used in error messages; rows the sheet does not
			// store come back null and are skipped without being counted.
			for (int i = beginRow ; i <= rowNum ;i++){
				row = sheet.getRow(i);
				if (row == null) continue;
				boolean ctn = false;
				JSONObject jsonobj;
				StringBuilder lineError = new StringBuilder();
				// A column the template does not map becomes ""; after getColumnValues, values[j]
				// is read with jsonStr[j], so the two arrays must line up.
				String[] values = new String[colNum];
				
				for (int j = 0 ; j < colNum ; j ++){
					cell = row.getCell(j);
					ExcelColumn column = excelAbstract.getColumnOfCell(j);
					values[j] = column == null ? "" : ExcelUtils.getCellValue(cell, column);
				}
				values = excelAbstract.getColumnValues(values);
				
				for (int j = 0 ; j < keys.length ; j++){
					try {
						long b1 = System.currentTimeMillis();
						// Every column is validated even after a failure so the message lists all
						// problems of the row; any failure or reflection exception rejects the row
						// before database work.
						String rtn = validate.validate(jsonStr[j], values[j]);
						long e = System.currentTimeMillis();
						valitime += (e-b1);
						if (! "true".equals(rtn)){
							ctn = true;
							lineError.append(rtn).append(" ");
							continue;
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						lineError.append(e).append(" ");
					} catch (SecurityException e) {
						e.printStackTrace();
						lineError.append(e).append(" ");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						lineError.append(e).append(" ");
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						lineError.append(e).append(" ");
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						lineError.append(e).append(" ");
					}
				}
				
				if (ctn || lineError.length() > 0){
					addErr(i, result, lineError.toString() , sheetIndex);
					continue;
				}
				
				end = System.currentTimeMillis();
				exceltime += (end - b);
				try{
				 b = System.currentTimeMillis();
				 // Flushing after each row keeps each buffer at no more than SAVENUM rows; anything
				 // left over is saved after the loop.
				 values = excelAbstract.setUserFkValue(values);
				 jsonobj = JsonUtils.arr2Json( jsonStr,values);
				 errMsg = torvaRex(jsonobj,pkcls,unique,fkcol,handler);
				 end = System.currentTimeMillis();
				 acctime += (end - b);
				 
				 b = System.currentTimeMillis();
				 if (save2db1.size() == SAVENUM){
					commonService.saveAll(save2db1);
					save2db1 = new ArrayList<Object>();
				 }
				 if (save2db2.size() == SAVENUM){
					commonService.saveAll(save2db2);
					save2db2 = new ArrayList<Object>();
				 }
				 end = System.currentTimeMillis();
				 dbtime += (end -b);
				 
				 // Only "insert" and "update" count as successes; any other text is a rejection
				 // message for this row.
				 if (errMsg.equalsIgnoreCase("update")){
					 result.addUpdCount();
				 } else if (errMsg.equalsIgnoreCase("insert")){
					 result.addInsCount();
				 } else{
					 b = System.currentTimeMillis();
					 addErr(i, result,errMsg , sheetIndex);
					 end = System.currentTimeMillis();
					 errtime += (end-b);
				 }
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				} catch (SecurityException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					addErr(i, result, e.toString(), sheetIndex);
				}

			}
			// Rows still in the buffers are saved here; a reflection error only rejects its own
			// row, with the exception as its message, and does not stop the import.
			b = System.currentTimeMillis();	
			if (save2db1.size()>0){
				commonService.saveAll(save2db1);
		   	}
			if (save2db2.size()>0){
				commonService.saveAll(save2db2);
		   	}
			end = System.currentTimeMillis();
			dbtime += (end -b);
			// Timings are summed only for this console report and do not reach the Result.
			System.out.println("加载excel时间："+bexceltime);
			System.out.println("验证excel时间："+valitime);
			System.out.println("处理excel时间："+exceltime);
			System.out.println("处理业务时间："+acctime);
			System.out.println("数据库插入时间："+dbtime);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result.addErrMsg("文件读取失败！");
		} 
		
		return result;
	}



	/**
	 * 获得读取数据的sheet索引
	 * @return
	 */
	public int getSheetIndex() {
		return sheetIndex;
	}
	
	/**
	 * 设置读取数据的sheet索引
	 * @param sheetIndex
	 */
	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	/**
	 * 获得数据开始的行索引
	 * @return beginRow
	 */
	public int getBeginRow() {
		return beginRow;
	}
	
	/**
	 * 设置数据开始的行索引
	 * @param beginRow
	 */
	public void setBeginRow(int beginRow) {
		this.beginRow = beginRow;
	}

	/**
	 * 获得外键记录不存在时操作的标识
	 * @return <b>true</b> 不影响当前记录保存；<b>false</b> 不予以保存；
	 */
	public boolean isFkadd() {
		return fkadd;
	}

	/**
	 * 设置外键记录不存在时操作的标识
	 * @param fkadd <b>true</b> 不影响当前记录保存；<b>false</b> 不予以保存；
	 */
	public void setFkadd(boolean fkadd) {
		this.fkadd = fkadd;
	}

	/**
	 * 获得 存在记录是否更新的标识
	 * @return <b>true</b> 更新当前数据；<b>false</b> 不予以保存；
	 */
	public boolean isUpdate() {
		return update;
	}

	/**
	 * 设置 存在记录是否更新标识
	 * @param update <b>true</b> 更新当前数据；<b>false</b> 不予以保存；
	 */
	public void setUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * 获得不可重复字段名称
	 * @return
	 */
	public String[] getDistanctColumn() {
		return distanctColumn;
	}
	
	/**
	 * 设置不可重复字段，注意使用的是JSON字段，不是EXCEL字段！
	 * @param distanctColumn
	 */
	public void setDistanctColumn(String[] distanctColumn) {
		// Each name needs a getter on the destination class, since torvaRex reads the value
		// through get plus the capitalized name.
		this.distanctColumn = distanctColumn;
	}


}
