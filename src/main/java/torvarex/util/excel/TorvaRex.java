/*
 * Hooks for business validation before and after storing data, with a shared SUCCESS result
 * string.
 */
package torvarex.util.excel;

import net.sf.json.JSONObject;

public interface TorvaRex {
	public static final String SUCCESS = "SUCCESS";
	/**
	 * 数据入库之前，业务数据校验
	 * 
	 * */
	public String validateBeforeDB(JSONObject obj);
	/**
	 * 数据入库之后，业务校验
	 * */
	public String validateAfterDB(Object obj);
	

}
