package torvarex.util.excel;

/**
 * One check of a template column, such as maxLength="20" or a child
 * &lt;check name="format" value="yyyy-MM-dd" errMsg="..."/&gt;.
 */
public class ColumnCheck {
	/**
	 * name is a check such as maxLength or format, and value is its argument. When errMsg is set,
	 * it is used instead of the default message.
	 */
	private String name;
	private String value;
	private String errMsg;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
