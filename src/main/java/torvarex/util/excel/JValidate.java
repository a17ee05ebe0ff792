/*
 * Keeps check values and custom messages under the same "column.check" keys. validate walks the
 * checks in insertion order and keeps those whose part before the last dot equals the column name.
 * For each, it calls by reflection the public method named after the dot, passing the cell value
 * and the check value. A custom message for that key replaces the default one.
 */
package torvarex.util.excel;

import java.lang.reflect.InvocationTargetException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column checks of a template, keyed "column.check", for example "name.maxLength". Each check is
 * applied by the method of this class named after it, which answers null when the value passes
 * or else a default message.
 */
public class JValidate {
	private Map<String,String> checks = new LinkedHashMap<String,String>();
	private Map<String,String> errMsgs = new HashMap<String,String>();

	/**
	 * valValue must be at least as long as valName, or the loop throws
	 * ArrayIndexOutOfBoundsException. A null valName leaves no checks.
	 */
	public JValidate(String[] valName, String[] valValue){
		if(valName!=null){
			for(int i=0;i<valName.length;i++){
				checks.put(valName[i], valValue[i]);
			}
		}
	}

	public void setErrMsg(String[] msgName, String[] msgValue){
		if(msgName!=null){
			for(int i=0;i<msgName.length;i++){
				errMsgs.put(msgName[i], msgValue[i]);
			}
		}
	}

	/**
	 * 校验某列的值
	 * @return 通过返回"true"，否则返回错误信息，以"$列名 "开头的默认信息由ExcelImport替换为excel列名
	 * */
	public String validate(String name, String value) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		StringBuilder errMsg = new StringBuilder();
		for(String key:checks.keySet()){
			// lastIndexOf keeps dotted column names whole: "store.name.maxLength" gives the column
			// "store.name" and the check "maxLength".
			int dot = key.lastIndexOf('.');
			if(!key.substring(0,dot).equals(name)){
				continue;
			}
			// A check name with no matching method throws NoSuchMethodException out of validate.
			// getClass() means methods added by a subclass are found too.
			String msg = (String) getClass().getMethod(key.substring(dot+1), String.class, String.class)
					.invoke(this, value, checks.get(key));
			if(msg!=null){
				String custom = errMsgs.get(key);
				// Failures are joined with one space, and there is no leading space before the
				// first.
				errMsg.append(errMsg.length()==0?"":" ").append(custom!=null?custom:"$"+name+" "+msg);
			}
		}
		return errMsg.length()==0?"true":errMsg.toString();
	}

	/**
	 * 长度不能超过max
	 * */
	public String maxLength(String value, String max){
		if(value==null || value.length()<=Integer.parseInt(max))
			return null;
		return "长度不能超过"+max;
	}

	/**
	 * 日期须符合format格式
	 * */
	public String format(String value, String pattern){
		if(value==null || "".equals(value))
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Strict parsing rejects a month of 13 instead of rolling it over into the next year.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// Requiring the parse to end at the value's length rejects trailing text that a prefix
		// parse would accept.
		if(sdf.parse(value, pos)!=null && pos.getIndex()==value.length())
			return null;
		return "日期格式应为"+pattern;
	}
}
