/*
 * Base type for records kept by SaveBeanBySPUtil. It holds only the row id that the store assigns
 * from 1 upward, and 0 marks a record not yet saved.
 */
package aym.util.db;

import java.io.Serializable;

/**
 * 使用SharedPreferences为支持的数据存储工具的必须继承的类,定义数据库表的id
 * 
 */
public class SaveBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 数据库表的id
	 */
	private int dbTableId;

	public final int getDbTableId() {
		return dbTableId;
	}

	public final void setDbTableId(int dbTableId) {
		this.dbTableId = dbTableId;
	}

	public SaveBean() {
		super();
	}

	public SaveBean(int dbTableId) {
		super();
		this.dbTableId = dbTableId;
	}

}
