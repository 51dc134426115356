/*
 * Backs up the application database into the archiv folder. It runs mysqldump for a MySQL
 * connection and an SQL BACKUP statement for any other type. Failures are logged, not thrown.
 */
package de.bridalin.pnl.dbmanagement;

import de.bridalin.database.ConnectionDB;
import de.bridalin.database.ConnectionPool;
import de.bridalin.logging.LoggingMarkers;

import java.io.File;
import java.net.URI;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Databasemanagement {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Sichert die Datenbank der Anwendung in eine neue Datei im Ordner archiv/
	 */
	public static void saveDatabaseToArchiv() {
		try {
			ConnectionDB db = ConnectionPool.getConnApplication();
			File archiv = new File("archiv");
			archiv.mkdirs();
			// Millisecond precision keeps two backups made in the same second from sharing a file
			// name.
			String name = "faktura_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
			if (db.type.equalsIgnoreCase("mysql")) {
				// mit dem Dump-Programm des Servers, z.B. jdbc:mysql://localhost:3306/faktura?...
				URI uri = URI.create(db.url.substring("jdbc:".length()));
				// Once the jdbc: prefix is removed, the host, the port (3306 when none is given)
				// and the database name (the path after its slash) become mysqldump arguments, and
				// the dump goes to name.sql.
				Process dump = new ProcessBuilder("mysqldump", "--protocol=tcp", "--host=" + uri.getHost(),
						"--port=" + (uri.getPort() > 0 ? uri.getPort() : 3306), "--user=" + db.user, "--password=" + db.password,
						uri.getPath().substring(1)).redirectOutput(new File(archiv, name + ".sql")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
				// waitFor blocks until the dump ends, so the exit code is known here.
				if (dump.waitFor() != 0) {
					logger.error(LoggingMarkers.DATABASE, "mysqldump failed with exit code " + dump.exitValue());
				}
			} else {
				// Any type other than mysql, such as h2, lands here; BACKUP TO writes the database
				// as a zip to the given path.
				try (PreparedStatement statement = db.getConn().prepareStatement("BACKUP TO ?")) {
					statement.setString(1, new File(archiv, name + ".zip").getPath());
					statement.execute();
				}
			}
		} catch (Exception e) {
			logger.error(LoggingMarkers.DATABASE, "Failed to save the database to archiv", e);
		}
	}
}
