/*
 * Wraps one JDBC PreparedStatement and hands each call straight to it, so code that gets
 * statements from DbAccess.prepareStatement works through this class; only timestamp, int and time
 * parameters can be bound, and parameter indexes are 1-based as in JDBC.
 */
package com.welnomex.common.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Wraps a PreparedStatement.
 */
public class DbPreparedStatement {
	private final PreparedStatement pstmt;

	public DbPreparedStatement(PreparedStatement pstmt) {
		this.pstmt = pstmt;
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		pstmt.setTimestamp(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		pstmt.setInt(index, value);
	}

	public void setTime(int index, Time value) throws SQLException {
		pstmt.setTime(index, value);
	}

	public ResultSet executeQuery() throws SQLException {
		return pstmt.executeQuery();
	}

	public void close() throws SQLException {
		pstmt.close();
	}
}
