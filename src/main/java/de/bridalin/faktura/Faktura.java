package de.bridalin.faktura;

import de.bridalin.database.ConnectionPool;
import de.bridalin.faktura.update.FakturaUpdater;
import de.bridalin.util.MessageBox;

import java.io.IOException;

public class Faktura {

	/** Interne Version des Programms, verglichen mit der auf dem Updateserver */
	public static final Double VERSION = 1.0;

	/**
	 * Bei jedem Start: zuerst die Datenbank updaten, dann nach einer neuen Programmversion fragen
	 */
	public static void main(String[] args) throws IOException {
		FakturaUpdater.checkForUpdates();
		if (FakturaUpdater.isUpdateAvailable(ConnectionPool.getProperties().getProperty("updateURL"), VERSION)) {
			MessageBox.showMessage("Eine neue Version von Faktura ist verfügbar.");
		}
	}
}
