/*
 * Describes one template column: its name, its 1-based index string, an optional refIndex naming
 * another column's index, unique and distinct flags that ExcelAbstract compares with "true", and
 * named checks.
 */
package torvarex.util.excel;

import java.util.Map;

public class ExcelColumn {
	private String name = null;
	private Map<String,ColumnCheck> checks = null;

	private String unique;
	private String distinct;
	private String index;
	private String refIndex;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String,ColumnCheck> getChecks() {
		return checks;
	}

	public void setChecks(Map<String,ColumnCheck> checks) {
		this.checks = checks;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}
	/**
	 * Returns null when no check has that name; checks must already be set.
	 */
	public String getCheckValue(String name){
		ColumnCheck check = checks.get(name);
		if(check==null)
			return null;
		return check.getValue();
	}

	public String getDistinct() {
		return distinct;
	}
	public void setDistinct(String distinct) {
		this.distinct = distinct;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getRefIndex() {
		return refIndex;
	}
	public void setRefIndex(String refIndex) {
		this.refIndex = refIndex;
	}
	
}
