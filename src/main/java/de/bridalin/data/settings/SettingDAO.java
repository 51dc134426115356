package de.bridalin.data.settings;

import de.bridalin.database.ConnectionPool;
import de.bridalin.logging.LoggingMarkers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingDAO {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Liefert die gespeicherte Einstellung, oder eine mit dem defaultValue, wenn keine gespeichert ist
	 */
	public static Setting getSetting(String name, String description, String defaultValue) {
		try {
			Connection conn = ConnectionPool.getConnApplication().getConn();
			try (PreparedStatement statement = conn.prepareStatement("SELECT value FROM settings WHERE name = ?")) {
				statement.setString(1, name);
				ResultSet result = statement.executeQuery();
				if (result.next()) {
					return new Setting(name, description, result.getString(1));
				}
			}
		} catch (Exception e) {
			logger.error(LoggingMarkers.DATABASE, "Failed to read setting " + name, e);
		}
		return new Setting(name, description, defaultValue);
	}

	/**
	 * Speichert die Einstellung: aendert sie, wenn es sie schon gibt, sonst wird sie angelegt
	 */
	public static void save(Setting setting) {
		try {
			Connection conn = ConnectionPool.getConnApplication().getConn();
			// zuerst aendern, nur wenn es sie noch nicht gibt anlegen
			for (String sql : new String[] { "UPDATE settings SET description = ?, value = ? WHERE name = ?",
					"INSERT INTO settings (description, value, name) VALUES (?, ?, ?)" }) {
				try (PreparedStatement statement = conn.prepareStatement(sql)) {
					statement.setString(1, setting.getDescription());
					statement.setString(2, setting.getValue());
					statement.setString(3, setting.getName());
					if (statement.executeUpdate() > 0) {
						return;
					}
				}
			}
		} catch (Exception e) {
			logger.error(LoggingMarkers.DATABASE, "Failed to save setting " + setting.getName(), e);
		}
	}
}
