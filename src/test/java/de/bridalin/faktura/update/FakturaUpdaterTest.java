/*
 * Tests the database upgrade and the version check end to end against one H2 database set up
 * before all tests. The ordered tests share state: the first leaves the database at version 6
 * after a failing script, the second upgrades it from there to 27, and the third needs that
 * finished upgrade. A daemon thread answers every dialog so the updater can run unattended.
 */
package de.bridalin.faktura.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bridalin.data.settings.SettingDAO;
import de.bridalin.database.ConnectionDB;
import de.bridalin.database.ConnectionPool;
import de.bridalin.faktura.Faktura;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs in the working directory that the pom gives the tests, with a faktura.properties of its own
 * for a new H2 database in a temporary folder. Every dialog is answered with YES/OK and its title
 * recorded.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FakturaUpdaterTest {

	static Path dir;
	static final List<String> dialogs = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void createVersion1Database() throws Exception {
		dir = Files.createTempDirectory("faktura");
		// The version file names Faktura.VERSION + 1, for example 2.0 when the version is 1.0, so
		// the start check sees a newer version.
		Path csv = Files.writeString(dir.resolve("version.csv"), "CurrentVersion\n" + (Faktura.VERSION + 1));
		Properties properties = new Properties();
		properties.setProperty("type", "h2");
		// INIT runs on each connect, and the escaped semicolon splits it into two statements so
		// all tables land in schema FAKTURA.
		properties.setProperty("url", "jdbc:h2:" + dir.resolve("faktura") + ";INIT=CREATE SCHEMA IF NOT EXISTS FAKTURA\\;SET SCHEMA FAKTURA");
		properties.setProperty("user", "sa");
		properties.setProperty("password", "");
		properties.setProperty("updateURL", csv.toUri().toString());
		try (FileOutputStream out = new FileOutputStream("faktura.properties")) {
			properties.store(out, null);
		}
		// The properties file has to exist first, because getConnApplication reads it only on the
		// first call and then reuses that connection.
		ConnectionDB db = ConnectionPool.getConnApplication();
		RunScript.execute(db.getConn(), new InputStreamReader(FakturaUpdaterTest.class.getResourceAsStream("/faktura-schema.sql")));
		try (Statement statement = db.getConn().createStatement()) {
			// Eleven rows each give the upgrade scripts data to transform; the second test expects
			// 55 print models and 44 billing-type links afterwards.
			statement.execute("INSERT INTO printmodel (id, headtext) SELECT x, 'Rechnung Nr.' FROM SYSTEM_RANGE(1, 11)");
			statement.execute("INSERT INTO billing_type (id, id_count) SELECT x, 5 FROM SYSTEM_RANGE(1, 11)");
			statement.execute("INSERT INTO employee_type (id) VALUES (1), (2), (3)");
		}

		Set<Window> shown = new HashSet<>(); // a dialog is answered once it has been showing for a pass
		Thread answering = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					// UNINITIALIZED_VALUE means the pane has no answer yet, and add returns false
					// only for a dialog already seen on an earlier pass.
					if (window.isShowing() && window instanceof JDialog dialog
							&& dialog.getContentPane().getComponent(0) instanceof JOptionPane pane
							&& pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && !shown.add(dialog)) {
						dialogs.add(dialog.getTitle());
						// Setting the value answers YES and ends the blocking dialog call in the
						// code under test.
						pane.setValue(JOptionPane.YES_OPTION);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the endless loop does not keep the test JVM alive.
		answering.setDaemon(true);
		answering.start();
	}

	/**
	 * Reads the first column of the first row, so the query must return one numeric row, such as a
	 * COUNT.
	 */
	static long count(String sql) throws Exception {
		try (Statement statement = ConnectionPool.getConnApplication().getConn().createStatement()) {
			var result = statement.executeQuery(sql);
			result.next();
			return result.getLong(1);
		}
	}

	@Test
	@Order(1)
	@SuppressWarnings("removal")
	void failingScriptStopsTheUpgradeAndTheNextStartBeginsWithIt() throws Exception {
		try (Statement statement = ConnectionPool.getConnApplication().getConn().createStatement()) {
			statement.execute("ALTER TABLE contact ADD nameAddition varchar(255)"); // what script 6 adds
			// Permits everything except System.exit, which becomes an exception whose message
			// carries the status checkForUpdates asked for.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				assertEquals("exit 0", assertThrows(SecurityException.class, FakturaUpdater::checkForUpdates).getMessage());
			} finally {
				System.setSecurityManager(null);
			}
			// The added column makes script 6 fail, so the stored version stays at 6 and script
			// 8's column never appears.
			assertEquals(List.of("Frage", "Update gescheitert"), dialogs);
			assertEquals(6, SettingDAO.getSetting("current_db_version", "", "1").getValueAsInt());
			assertEquals(0, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'INTRACOMMUNITYSUPPLY'")); // script 8
			// Removing the column again lets script 6 succeed in the next test.
			statement.execute("ALTER TABLE contact DROP COLUMN nameAddition");
		}
		dialogs.clear();
	}

	@Test
	@Order(2)
	void upgradesTo27AndOnlyOnce() throws Exception {
		File archiv = new File("archiv");
		// Existing archive entries are counted so the test expects exactly one new backup,
		// whatever earlier runs left behind.
		int backups = archiv.exists() ? archiv.list().length : 0;

		FakturaUpdater.checkForUpdates();

		assertEquals(List.of("Frage", "Update erfolgreich"), dialogs);
		assertEquals(27, SettingDAO.getSetting("current_db_version", "", "1").getValueAsInt());
		assertEquals(backups + 1, archiv.list().length);
		assertEquals(55, count("SELECT COUNT(*) FROM printmodel"));
		assertEquals(44, count("SELECT COUNT(*) FROM printmodel_billing_types"));
		assertEquals(2, count("SELECT COUNT(*) FROM employee_type WHERE essential"));
		assertEquals(0, count("SELECT COUNT(*) FROM employee_type WHERE essential AND id = 3"));
		assertEquals(0, count("SELECT COUNT(*) FROM printmodel WHERE headtext LIKE '%Rechnung%'"));
		assertEquals(0, count("SELECT COUNT(created_from_billing_id) FROM billing")); // the column is there

		// at version 27 nothing is asked, backed up or run again
		assertTimeoutPreemptively(Duration.ofSeconds(20), FakturaUpdater::checkForUpdates);
		assertEquals(2, dialogs.size());
		assertEquals(backups + 1, archiv.list().length);
		assertEquals(55, count("SELECT COUNT(*) FROM printmodel"));
	}

	@Test
	@Order(3)
	void startTellsOfNewerVersion() throws Exception {
		dialogs.clear();
		// The database is already at 27, so the only dialog expected is the Hinweis notice about
		// the newer version in the version file.
		Faktura.main(new String[0]);
		assertEquals(List.of("Hinweis"), dialogs);
	}

	@Test
	void sqlUpdatesFollowTheConnectionType() throws Exception {
		ConnectionDB db = ConnectionPool.getConnApplication();
		// There is one script per version step, one fewer than CURRENT_DB_VERSION; script 16 uses
		// MySQL-qualified table names only for a MySQL connection, even when the type is written
		// "MySQL".
		assertEquals(FakturaSQLUpdates.CURRENT_DB_VERSION - 1, FakturaSQLUpdates.getSQLUpdates().size());
		assertFalse(FakturaSQLUpdates.getSQLUpdates().get(16).contains("`faktura`.`billing`"));
		try {
			db.type = "MySQL";
			assertTrue(FakturaSQLUpdates.getSQLUpdates().get(16).contains("`faktura`.`billing`"));
		} finally {
			// The type lives on the shared cached connection, so it is reset for the other tests.
			db.type = "h2";
		}
	}

	boolean updateAvailable(String csv) throws Exception {
		// Writes each case to update.csv and compares it with an internal version of 2.4.
		return FakturaUpdater.isUpdateAvailable(Files.writeString(dir.resolve("update.csv"), csv).toUri().toString(), 2.4);
	}

	@Test
	void updateCheckComparesTheLastLineWithTheInternalVersion() throws Exception {
		// 2.5 after 1.0 counts as newer and an equal 2.4 does not; a two-column header over a
		// one-field line and a server unreachable on port 1 both count as no update.
		assertTrue(updateAvailable("CurrentVersion;Notes\n1.0;old\n2.5;new"));
		assertFalse(updateAvailable("CurrentVersion\n2.4"));
		assertFalse(updateAvailable("CurrentVersion;Notes\n2.5"));
		assertFalse(FakturaUpdater.isUpdateAvailable("http://localhost:1/version.csv", 2.4));
	}
}
