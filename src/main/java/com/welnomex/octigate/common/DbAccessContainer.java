/*
 * Supplies DbAccess with connections from a container DataSource, looked up once at construction
 * under the bean's java:comp/env naming context.
 */
package com.welnomex.octigate.common;

import com.welnomex.common.database.DbAccess;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Database access through the bean's DataSource, jdbc/octigate.
 */
public class DbAccessContainer extends DbAccess {
	private final DataSource dataSource;

	public DbAccessContainer() throws NamingException {
		dataSource = (DataSource) new InitialContext()
				.lookup("java:comp/env/jdbc/octigate");
	}

	public Connection getDbConn() throws SQLException {
		// Each call asks the DataSource for a connection, which the caller must close.
		return dataSource.getConnection();
	}
}
