package de.bridalin.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Eine offene Verbindung zu einer Datenbank samt den Einstellungen, aus denen sie entstand
 */
public class ConnectionDB {

	/** "h2" oder "mysql" */
	public String type;
	public final String url;
	public final String user;
	public final String password;
	private final Connection conn;

	public ConnectionDB(String type, String url, String user, String password) throws SQLException {
		this.type = type;
		this.url = url;
		this.user = user;
		this.password = password;
		this.conn = DriverManager.getConnection(url, user, password);
	}

	public Connection getConn() {
		return conn;
	}
}
