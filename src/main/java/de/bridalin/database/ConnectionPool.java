package de.bridalin.database;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionPool {

	private static ConnectionDB connApplication;

	/**
	 * Liest die Einstellungen aus faktura.properties im Arbeitsverzeichnis
	 */
	public static Properties getProperties() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("faktura.properties")) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Die eine Verbindung zur Datenbank der Anwendung, beim ersten Aufruf aus faktura.properties (type, url, user, password) aufgebaut
	 */
	public static synchronized ConnectionDB getConnApplication() throws IOException, SQLException {
		if (connApplication == null) {
			Properties properties = getProperties();
			connApplication = new ConnectionDB(properties.getProperty("type"), properties.getProperty("url"),
					properties.getProperty("user"), properties.getProperty("password"));
		}
		return connApplication;
	}
}
