/*
 * Collects the outcome of one import: counts of inserted, updated and rejected rows, plus the
 * messages reported to the user.
 */
package torvarex.util.excel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Result {
	private int insCount;
	private int updCount;
	private int errCount;
	private InputStream inputStrem;
	private List<String> errMsg;
	
	/**
	 * 操作成功数 
	 * @return
	 */
	public int getScsCount(){
		// Inserted plus updated rows; rejected rows are not included.
		return insCount + updCount;
	}
	
	/**
	 * 新增记录数
	 * @return
	 */
	public int getInsCount() {
		return insCount;
	}
	/**
	 * 新增记录计数
	 */
	public void addInsCount() {
		this.insCount ++;
	}
	/**
	 * 获得更新记录数
	 * @return
	 */
	public int getUpdCount() {
		return updCount;
	}
	/**
	 * 更新记录计数
	 */
	public void addUpdCount() {
		this.updCount ++;
	}
	/**
	 * 获得错误记录数
	 * @return
	 */
	public int getErrCount() {
		return errCount;
	}
	/**
	 * 错误记录计数
	 */
	public void addErrCount() {
		this.errCount ++;
	}
	/**
	 * 获得错误信息列表
	 * @return
	 */
	public List<String> getErrMsg() {
		// Null until the first message is added, so callers must allow for a null list when
		// nothing was reported.
		return errMsg;
	}
	public void addErrMsg(String errMsg) {
		if (this.errMsg == null){
			this.errMsg = new ArrayList<String>();
		}
		this.errMsg.add(errMsg);
	}
	public InputStream getInputStrem() {
		return inputStrem;
	}
	public void setInputStrem(InputStream inputStrem) {
		this.inputStrem = inputStrem;
	}
}
