package com.welnomex.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database access: where connections come from is left to the subclass.
 */
public abstract class DbAccess {
	public abstract Connection getDbConn() throws SQLException;

	/**
	 * True when the database's product name says Oracle.
	 */
	public boolean usingOracle() throws SQLException {
		Connection conn = getDbConn();
		try {
			return conn.getMetaData().getDatabaseProductName().toUpperCase()
					.indexOf("ORACLE") >= 0;
		} finally {
			conn.close();
		}
	}

	public DbPreparedStatement prepareStatement(Connection conn, String sql)
			throws SQLException {
		return new DbPreparedStatement(conn.prepareStatement(sql));
	}
}
