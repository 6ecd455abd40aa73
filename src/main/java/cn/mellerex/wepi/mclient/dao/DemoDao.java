/*
 * A BaseDao subclass for CompanyModel whose overrides all return 0 or null and whose getQuery
 * method is empty, so none of its methods read or write any data or open the database.
 */
package cn.mellerex.wepi.mclient.dao;

import cn.mellerex.wepi.mclient.model.db.CompanyModel;

import java.util.List;

public class DemoDao extends BaseDao<CompanyModel> {

	public DemoDao(DatabaseManager dbManager) {
		super(dbManager);
	}

	@Override
	protected String getTableName() {

		return null;
	}

	@Override
	public long save(CompanyModel entity) {

		return 0;
	}

	@Override
	public int delete(int... ids) {

		return 0;
	}

	@Override
	public int update(CompanyModel entity) {

		return 0;
	}

	@Override
	public CompanyModel queryById(int id) {

		return null;
	}

	@Override
	public List<CompanyModel> queryList() {

		return null;
	}

	/**
	 * 其他数据库操作
	 */
	public void getQuery() {

	}

}
