package de.bridalin.faktura.update;

import de.bridalin.data.settings.Setting;
import de.bridalin.data.settings.SettingDAO;
import de.bridalin.database.ConnectionDB;
import de.bridalin.database.ConnectionPool;
import de.bridalin.logging.LoggingMarkers;
import de.bridalin.pnl.dbmanagement.Databasemanagement;
import de.bridalin.util.MessageBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FakturaUpdater {
	
	private static final Logger logger = LogManager.getLogger();
	

	/**
	 * Prueft ob es ein Update fuer die Datenbank gibt
	 */
	public static void checkForUpdates(){
		
		// "1" is the default passed for a database with no stored version, so all scripts run in
		// that case.
		Setting setting = SettingDAO.getSetting("current_db_version", "Aktuelle Version der Datenbank", "1");
		Integer dbVersion = setting.getValueAsInt(); //Version in der DB, welche nun geuprdated werden soll!
		
		//zuerst pruefen ob es ueberhaupt updates gibt
		if(dbVersion < FakturaSQLUpdates.CURRENT_DB_VERSION){
			
			//nun den User warnen, bei abbruch wird das Schliessen initiiert! 
			int abfrage = MessageBox.showConfirm(null, "Die Datenbank wird jetzt auf den neusten Stand ("+dbVersion+"->"+FakturaSQLUpdates.CURRENT_DB_VERSION+") upgedated. Haben Sie eine aktuelle Datensicherung?\n\rAnsonsten wird das Programm beendet!", "Frage", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    		// A return value of NO_OPTION counts as declining. The program then ends with status 999,
    		// before the backup or any change.
    		if(abfrage == JOptionPane.NO_OPTION){
    			System.exit(999);
    		}  
    		
			//zuerst einmal ein Backup machen
			Databasemanagement.saveDatabaseToArchiv();
			
			//dann alle SQL Updates holen
			boolean updateSuccessful = true;
			HashMap<Integer,String> sqlUpdates = FakturaSQLUpdates.getSQLUpdates();
			// The loop starts at the stored version because key N upgrades N to N+1; from version
			// 1 it runs keys 1 to 26. Missing keys are skipped. A failing script stops the loop and
			// its version is stored, so the next start begins with it.
			for(int updateVersion = dbVersion; updateVersion < FakturaSQLUpdates.CURRENT_DB_VERSION ; updateVersion++){
				//direkt die stmts durchlaufen
				if(sqlUpdates.containsKey(updateVersion)){
					String sqlUpdate = sqlUpdates.get(updateVersion);					
					try {
						System.out.println(sqlUpdate);
						ConnectionDB db = ConnectionPool.getConnApplication();
						try (Statement statement = db.getConn().createStatement()) {
							statement.execute(sqlUpdate, Statement.RETURN_GENERATED_KEYS);
						}
					} catch (Exception e) {
						updateSuccessful = false;
						System.out.println(sqlUpdate);
						logger.error(LoggingMarkers.DATABASE, "Failed to do update #"+updateVersion, e);						
						setting.setValue(String.valueOf(updateVersion));
						SettingDAO.save(setting);
						break;
					}					
				}				
			}
			
			//nur wenn erfolgreich wird die aktuelle Version gespeichert
			if(updateSuccessful){
				// When every script succeeded the stored version is set to CURRENT_DB_VERSION
				// rather than to the last key run.
				setting.setValue(String.valueOf(FakturaSQLUpdates.CURRENT_DB_VERSION));
				SettingDAO.save(setting);
				logger.info(LoggingMarkers.DATABASE, "Update to DB Version "+FakturaSQLUpdates.CURRENT_DB_VERSION+" successful");
				JOptionPane.showMessageDialog(null, "Faktura wurde erfolgreich auf den aktuellsten Stand geupdatet!", "Update erfolgreich", JOptionPane.INFORMATION_MESSAGE);
			} else {				
				// On a failure the stored version is that of the failed script, so the next start
				// runs it and the rest again. The program then exits with status 0.
				JOptionPane.showMessageDialog(null, "Faktura wurde konnte nicht auf den aktuellsten Stand geupdatet werden! Bitte kontaktieren Sie den Support!", "Update gescheitert", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			
			
					
		}
		
	}
	
	/**
	 * Prueft ob es ein Programmupdate (interne Version) gibt
	 * @return true, wenn die abgerufene Version neuer als die interne ist
	 */
	public static boolean isUpdateAvailable(String updateURL, Double internalVersion){	    	
		
    	BufferedReader in = null;
    	try {
			URL url = new URL(updateURL);			
			in = new BufferedReader(new InputStreamReader(url.openStream()));

			String inputLine;
			String[] keys = null;
			String[] values = null;			
			boolean firstLine = true;
			// The first line gives the keys. Each later line replaces the values, so only the last
			// line counts.
			while ((inputLine = in.readLine()) != null) {
				if(firstLine){
					keys = inputLine.split(";");				
				} else {
					values = inputLine.split(";");
				}			
				firstLine = false;
			}
			in.close();
						
			
			HashMap<String, String> updateValues = new HashMap<>();
			// Keys and values must both be non-empty and of equal count; otherwise no update is
			// reported.
			if(keys != null && keys.length > 0 && values != null && values.length > 0 && keys.length == values.length){
				for(int i = 0; i < keys.length; i++){
					updateValues.put(keys[i], values[i]);
				}
			} else {
				return false;	//nix zurueck geliefert von der url
			}
			
			//in csv file: 
			// CurrentVersion
			double currentVersion = 0;
			// If CurrentVersion is missing or unparsable, the value stays 0 after the message, so
			// no update is reported for a non-negative internal version. For example,
			// "CurrentVersion" over "2.5" against 2.4 gives true.
			try {
				currentVersion = Double.parseDouble(updateValues.get("CurrentVersion"));
			} catch (Exception e) {
				MessageBox.showMessage("Es konnte nicht auf Updates geprüft werden.\nServer nicht erreichbar oder Abruf durch Firewall blockiert.");
			}
			
			if(currentVersion > internalVersion){
				return true;
			} else {
				return false;
			}
			
			
		} catch (IOException ex) {
			// Network and read errors are logged and the method returns false.
			logger.error(LoggingMarkers.DATABASE, "isUpdateAvailable #", ex);
		} finally {
			try{
				if(in != null) in.close();
			} catch (IOException ex) {
				logger.error(LoggingMarkers.DATABASE, "isUpdateAvailablee #", ex);
			} catch(Exception ex){
				logger.error(LoggingMarkers.DATABASE, "isUpdateAvailablee #", ex);
			}
		}
		
		return false;
		
	}

}
