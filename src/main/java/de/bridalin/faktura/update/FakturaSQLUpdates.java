/*
 * Builds the map of SQL upgrade scripts that FakturaUpdater.checkForUpdates runs at start-up. Key
 * N holds the script that moves a database stored at version N to N+1, and CURRENT_DB_VERSION is
 * the version reached after the last key. getSQLUpdates first asks ConnectionPool for the
 * application connection to choose H2 or MySQL syntax. It then fills keys 1 to 26 in order,
 * picking a dialect variant where the two databases differ. Each value is one string that may hold
 * several semicolon-separated statements, which the updater passes whole to a single
 * Statement.execute call.
 */
package de.bridalin.faktura.update;

import de.bridalin.database.ConnectionDB;
import de.bridalin.database.ConnectionPool;

import java.util.HashMap;

public class FakturaSQLUpdates {

	/**
	 * The updater loops only while the version is below this value, so it must stay one above the
	 * highest key in the map. A new script goes in as key 27 together with raising this to 28;
	 * otherwise it is never run. This is also the value stored after a fully successful run.
	 */
	public static final Integer CURRENT_DB_VERSION = 27;

	
	/**
	 * Rebuilds the whole map on each call. The updater looks up only keys from the stored version
	 * upward, so earlier keys are built but not executed. The result has no key 0 and no key 27.
	 */
	public static HashMap<Integer,String> getSQLUpdates(){

		// Defaults to H2. Only a connection whose type reads mysql, in any letter case, switches
		// the dialect. If getting the connection throws, the stack trace is printed and the H2
		// variants are used.
		String dbtype = "h2";
		try {
			ConnectionDB dbTMP = ConnectionPool.getConnApplication();
			if(dbTMP.type.equalsIgnoreCase("mysql")){
				dbtype = "mysql";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		HashMap<Integer,String> updates = new HashMap<Integer,String>();
		
		// Statements in one script run in the order written, so the UPDATE comes after the ALTER
		// that creates the essential column it sets.
		String update1 = "ALTER TABLE employee_type ADD essential boolean DEFAULT FALSE; " +
				"ALTER TABLE employee_contact ADD position varchar(255) DEFAULT NULL; "+
				"UPDATE employee_type SET essential = TRUE WHERE ID < 3;";
		updates.put(1, update1);
		
		// Drops any existing demo_settings first so the CREATE cannot fail on an existing table,
		// then seeds a single row with all three timestamps at the epoch start.
		String update2 = " DROP TABLE IF EXISTS `demo_settings`; "
				+ " CREATE TABLE `demo_settings` ( "
				+ "  `id` int(11) NOT NULL AUTO_INCREMENT, "
				+ "  `firststart` int(11) DEFAULT 1, "
				+ "  `firststarttimestamp` timestamp DEFAULT NULL, "
				+ "  `laststarttimestamp` timestamp DEFAULT NULL, "
				+ "  `anzahl_starts` int(11) DEFAULT 0, "
				+ "  `tage_verbleibend` int(11) DEFAULT 30, "
				+ "  `lockall` int(11) DEFAULT 0, "
				+ "  `starttimetimestamp` timestamp DEFAULT NULL, "
				+ "  PRIMARY KEY (`id`) "
				+ " ); "
				+ " INSERT INTO DEMO_SETTINGS (FIRSTSTART, FIRSTSTARTTIMESTAMP, LASTSTARTTIMESTAMP, ANZAHL_STARTS, TAGE_VERBLEIBEND, LOCKALL, STARTTIMETIMESTAMP) VALUES (1, '1970-01-01 00:00:00.0', '1970-01-01 00:00:00.0', 0, 30, 0, '1970-01-01 00:00:00.0'); ";
		updates.put(2, update2);
		
		String update3 = "ALTER TABLE billing ADD `discount` double DEFAULT NULL;" + 
				"ALTER TABLE billing ADD `discounttype` int(4) DEFAULT NULL COMMENT '0 = percent; 1 = euro';";
		updates.put(3, update3);
		
		// The type row with id 17 is inserted before the eleven style rows that reference 17, one
		// for each value 1 to 11 in the second column. Each row carries the same page-margin CSS,
		// with a zero top margin on the first page.
		String update4 = "INSERT INTO `printmodel_style_type` VALUES (17,'PAGESETTINGS','Spezieller Typ um die generellen Einstellungen der Seite festzulegen'); "
				+ " INSERT INTO `printmodel_style` VALUES  (NULL,1,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,2,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,3,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,4,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,5,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,6,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,7,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,8,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,9,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,10,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'), "
				+ " (NULL,11,17,'/*pageGeneral*/ @page { margin-top:100px; margin-bottom:110px; margin-left:50px; margin-right:50px; } /*pageFirst*/ "
				+ "@page :first { margin-top:0px; margin-bottom:110px; margin-left:50px; margin-right:50px; }'); ";
		updates.put(4, update4);
		
		// Adds the column and then fills it in the same script. The UPDATE has no WHERE, so every
		// existing row gets the same column list.
		String update5 = "ALTER TABLE printmodel ADD COLUMN `columns` text;UPDATE printmodel SET `columns` = 'pos,count,description,price,total,subtotal,footer'";
		updates.put(5, update5);
		
		String update6 = "ALTER TABLE contact ADD nameAddition varchar(255) DEFAULT NULL;";
		updates.put(6, update6);
		
		String update7 = " INSERT INTO `printmodel_text` VALUES "
		+ "(NULL,'Funktion: Empfänger: Anrede','{recipient-correspondence}',TRUE);";
		updates.put(7, update7);
		
		String update8 = "ALTER TABLE `contact` ADD COLUMN `intraCommunitySupply` boolean DEFAULT FALSE; "+
		"ALTER TABLE `billing` ADD COLUMN `intraCommunitySupply` boolean DEFAULT FALSE;";
		updates.put(8, update8);
		
		String update9 = "ALTER TABLE `contact` ADD COLUMN `ustNeeded` boolean DEFAULT TRUE; "+
				"ALTER TABLE `billing` ADD COLUMN `ustNeeded` boolean DEFAULT TRUE;";
		updates.put(9, update9);
		
		String update10 = "ALTER TABLE `billing` ADD Column `buildingProject` text;";
		updates.put(10, update10);
		
		// Creates dunning_level_settings. Update 12 then adds billing_dunning, and updates 13 and
		// 14 seed a dunning position type and three dunning text tokens.
		String update11 = "CREATE TABLE `dunning_level_settings`( " + 
				"`id` INT NOT NULL AUTO_INCREMENT, " + 
				"`level` INT, " + 
				"`charge` DOUBLE, " + 
				"`subject` VARCHAR(255), " + 
				"`days` INT, " + 
				"`text` TEXT(0), " + 
				"PRIMARY KEY (`id`));";
		updates.put(11, update11);
		
		String update12 = "CREATE TABLE `billing_dunning`( "
				+ "`id` INT NOT NULL AUTO_INCREMENT, "
				+ "`billingId` INT, "
				+ "`charge` DOUBLE, "
				+ "`subject` VARCHAR(255), "
				+ "`text` TEXT(0), "
				+ "`showPositions` BOOLEAN, "
				+ "`creationDate` DATE, "
				+ "`dunningNr` INT, "
				+ "`invoiceId` INT, "
				+ "`dunningId` INT, "
				+ "`deadline` DATE, "
				+ "PRIMARY KEY (`id`));";
		updates.put(12, update12);
		
		String update13 = "INSERT INTO BILLING_POSITION_TYPE (ID, IDENTIFER, DESCRIPTION) VALUES (6, 'MG', 'Mahngebühr');";
		updates.put(13, update13);
		
		String update14 = "Insert Into Printmodel_Text (identifer, text, essential) values ('Funktion: Mahnung: Rechnungsnummer', '{dunning-rnr}', true), ('Funktion: Mahnung: Zahldatum', '{dunning-deadline}', true), ('Funktion: Mahnung: Datum vorherige Mahnung', '{dunning-lowerLevel}', true);";
		updates.put(14, update14);
			
		// Rewrites HEADTEXT in every row, replacing each occurrence of Rechnung with the
		// {documenttype} token; rows without that word keep their text.
		String update15 = "UPDATE Printmodel set HEADTEXT = REPLACE(HEADTEXT, 'Rechnung', '{documenttype}');";
		updates.put(15, update15);
		
		String update16 = "";
		// From here on, scripts branch on the detected dialect. H2 changes a column type with
		// ALTER COLUMN SET DATA TYPE, while MySQL uses CHANGE, naming the column twice, in the
		// faktura schema.
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update16 = "ALTER TABLE billing ALTER COLUMN identifer SET DATA TYPE varchar(30);";
		} else {
			// mysql specific			
			update16 = "ALTER TABLE `faktura`.`billing` CHANGE `identifer` `identifer` VARCHAR(30) CHARSET latin1 COLLATE latin1_swedish_ci NULL;";
		}	
		updates.put(16, update16);
		
		String update17 = "";
		// Each appended statement ends in a semicolon so the concatenated pieces stay separate
		// statements.
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update17 = update17+ "ALTER TABLE FAKTURA.CONTACT ADD billing_prefixes VARCHAR(255);";	
			update17 = update17+ "ALTER TABLE FAKTURA.CONTACT ADD billing_suffixes VARCHAR(255);";
		} else {
			// mysql specific			
			update17 = update17+ "ALTER TABLE contact ADD billing_prefixes VARCHAR(255);";
			update17 = update17+ "ALTER TABLE contact ADD billing_suffixes VARCHAR(255);";
		}	
		updates.put(17, update17);
		
		String update18 = "";
		// Copies printmodel twice through a temporary table with shifted ids, so a row with id n
		// gains copies at n+11 and n+22; for example, id 5 yields 16 and 27. The temporary table
		// is dropped at the end so update 23 can create it again under the same name.
		update18 = "create table FAKTURA.TMP_PRINTMODEL as select * from FAKTURA.PRINTMODEL;";
		update18 = update18+ "update FAKTURA.TMP_PRINTMODEL set ID = ID + 11;";	
		update18 = update18+ "INSERT INTO FAKTURA.PRINTMODEL SELECT * FROM FAKTURA.TMP_PRINTMODEL;";
		update18 = update18+ "update FAKTURA.TMP_PRINTMODEL set ID = ID + 11;";	
		update18 = update18+ "INSERT INTO FAKTURA.PRINTMODEL SELECT * FROM FAKTURA.TMP_PRINTMODEL;";
		update18 = update18+ "DROP TABLE FAKTURA.TMP_PRINTMODEL;";
		int j = 1;
		// Links ids 12 to 33, one row each, with the third value cycling from 1 to 11. So i=12
		// gets 1, i=22 gets 11, i=23 wraps to 1 and i=33 gets 11 again, 22 rows in total.
		for(int i = 12; i < 34; i++) {
			update18 = update18+ "INSERT INTO FAKTURA.PRINTMODEL_BILLING_TYPES VALUES ("+i+","+i+","+j+");";	
			
			j++;
			if(j>11)j =1;
		}
		updates.put(18, update18);
		
		String update19 = "";
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update19 = update19+ "ALTER TABLE FAKTURA.CONTACT ADD printmodel_set tinyint DEFAULT 1 NOT NULL;";	
		} else {
			// mysql specific			
			update19 = update19+ "ALTER TABLE contact ADD printmodel_set tinyint DEFAULT 1 NOT NULL;";
		}	
		updates.put(19, update19);
		
		String update20 = "";
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update20 = update20+ "ALTER TABLE FAKTURA.ARTICLE ADD discountable BOOLEAN DEFAULT 1 NOT NULL;";	
			
			// The H2 and MySQL variants add the same three billing columns and differ only in how
			// the table is named.
			update20 = update20+ "ALTER TABLE FAKTURA.BILLING ADD recurring_month int default 0 NOT NULL;";
			update20 = update20+ "ALTER TABLE FAKTURA.BILLING ADD root_billing_id bigint default 0 NOT NULL;";
			update20 = update20+ "ALTER TABLE FAKTURA.BILLING ADD recurring_start_date DATE;";		
		} else {
			// mysql specific			
			update20 = update20+ "ALTER TABLE `faktura`.`article` ADD discountable boolean DEFAULT 1 NOT NULL;";
			
			update20 = update20+ "ALTER TABLE `faktura`.`billing`  ADD recurring_month int default 0 NOT NULL;";
			update20 = update20+ "ALTER TABLE `faktura`.`billing` ADD root_billing_id bigint default 0 NOT NULL;";			
			update20 = update20+ "ALTER TABLE `faktura`.`billing` ADD recurring_start_date DATE;";	
		}
		
		updates.put(20, update20);
		
		String update21 = "";
		// Both dialects build BILLING_DISCOUNT with a foreign key to billing(id), so each discount
		// row must point at an existing billing id.
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update21 = update21+ "create table FAKTURA.BILLING_DISCOUNT (id int not null AUTO_INCREMENT,  "
					+ "billing_id bigint not null, discountvalue double default 0, discounttype smallint default 0,"
					+ " comment varchar(255), discountvariant int default 0, perposition boolean default false, "
					+ "displaycomment boolean default false, Primary KEY (id),foreign key (billing_id) references billing(id))";	
		} else {
			// mysql specific			
			update21 = update21+ "create table FAKTURA.BILLING_DISCOUNT (id int not null AUTO_INCREMENT,  "
					+ "billing_id bigint not null, discountvalue double default 0, discounttype smallint default 0,"
					+ " comment varchar(255), discountvariant int default 0, perposition boolean default false, "
					+ "displaycomment boolean default false, Primary KEY (id),foreign key (billing_id) references billing(id))";
		}	
		// Prints the script to standard output every time the map is built, as the print for
		// update 22 also does.
		System.out.println(update21);
		updates.put(21, update21);
		
		String update22 = "";
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update22 = update22+"ALTER TABLE FAKTURA.BILLING_POSITION ADD discountable BOOLEAN DEFAULT 1 NOT NULL;";
			update22 = update22+ "ALTER TABLE FAKTURA.BILLING_POSITION ADD pos_nr_manual_override varchar(255) DEFAULT '' NOT NULL";
		} else {
			// mysql specific			
			update22 = update22+"ALTER TABLE billing_position ADD discountable BOOLEAN DEFAULT 1 NOT NULL;";
			update22 = update22+"ALTER TABLE billing_position ADD pos_nr_manual_override varchar(255) DEFAULT '' NOT NULL;";
		}
		System.out.println(update22);
		updates.put(22, update22);
		
		
		String update23 = "";
		// Copies billing_type four times with ids shifted by 11, 22, 33 and 44, setting ID_COUNT
		// to 1 on every copy; for example, id 3 yields 14, 25, 36 and 47. Each shift is applied to
		// the temporary table before its INSERT, so the offsets accumulate.
		update23 = "create table FAKTURA.TMP_BILLING_TYPE as select * from FAKTURA.BILLING_TYPE;";
		update23 = update23+ "update FAKTURA.TMP_BILLING_TYPE set ID = ID + 11;";	
		update23 = update23+ "update FAKTURA.TMP_BILLING_TYPE set ID_COUNT = 1;";
		update23 = update23+ "INSERT INTO FAKTURA.BILLING_TYPE SELECT * FROM FAKTURA.TMP_BILLING_TYPE;";
		update23 = update23+ "update FAKTURA.TMP_BILLING_TYPE set ID = ID + 11;";	
		update23 = update23+ "INSERT INTO FAKTURA.BILLING_TYPE SELECT * FROM FAKTURA.TMP_BILLING_TYPE;";
		update23 = update23+ "update FAKTURA.TMP_BILLING_TYPE set ID = ID + 11;";	
		update23 = update23+ "INSERT INTO FAKTURA.BILLING_TYPE SELECT * FROM FAKTURA.TMP_BILLING_TYPE;";
		update23 = update23+ "update FAKTURA.TMP_BILLING_TYPE set ID = ID + 11;";	
		update23 = update23+ "INSERT INTO FAKTURA.BILLING_TYPE SELECT * FROM FAKTURA.TMP_BILLING_TYPE;";
		update23 = update23+ "DROP TABLE FAKTURA.TMP_BILLING_TYPE;";
		
		// This time only printmodel rows above id 22 are copied, shifted by 11 and 22. So id 23
		// yields 34 and 45, and id 33 yields 44 and 55.
		update23 = update23+ "create table FAKTURA.TMP_PRINTMODEL as select * from FAKTURA.PRINTMODEL WHERE ID>22;";
		update23 = update23+ "update FAKTURA.TMP_PRINTMODEL set ID = ID + 11;";	
		update23 = update23+ "INSERT INTO FAKTURA.PRINTMODEL SELECT * FROM FAKTURA.TMP_PRINTMODEL;";
		update23 = update23+ "update FAKTURA.TMP_PRINTMODEL set ID = ID + 11;";	
		update23 = update23+ "INSERT INTO FAKTURA.PRINTMODEL SELECT * FROM FAKTURA.TMP_PRINTMODEL;";
		update23 = update23+ "DROP TABLE FAKTURA.TMP_PRINTMODEL;";
		j = 1;
		// Links ids 34 to 55 with the same 1 to 11 cycle: 34 gets 1, 44 gets 11, 45 wraps to 1 and
		// 55 gets 11.
		for(int i = 34; i < 56; i++) {
			update23 = update23+ "INSERT INTO FAKTURA.PRINTMODEL_BILLING_TYPES VALUES ("+i+","+i+","+j+");";	
			
			j++;
			if(j>11)j =1;
		}
		
		// Adds billing_type_set with default 1 to both billing and contact, so existing rows in
		// both tables get 1.
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update23 = update23+ "ALTER TABLE FAKTURA.BILLING ADD billing_type_set tinyint default 1 NOT NULL;";
			update23 = update23+ "ALTER TABLE FAKTURA.CONTACT ADD billing_type_set tinyint default 1 NOT NULL;";	
		} else {
			// mysql specific			
			update23 = update23+"ALTER TABLE billing ADD billing_type_set tinyint default 1 NOT NULL;";
			update23 = update23+ "ALTER TABLE FAKTURA.CONTACT ADD billing_type_set tinyint default 1 NOT NULL;";
		}	
		
		
		updates.put(23, update23);
		
		// On H2 this key runs a query that changes nothing, so the loop still finds a script for
		// 24 and it succeeds; on MySQL it widens logo to mediumblob.
		String update24 = "SELECT 1;";
		if(!dbtype.equalsIgnoreCase("h2")){
			// mysql specific			
			update24 = "ALTER TABLE printmodel MODIFY logo mediumblob;";
		}	
		updates.put(24, update24);
		
		// On both dialects key 25 holds only a query that changes no data.
		String update25 = "SELECT 1;";
		updates.put(25, update25);
		
		String update26 = "";
		if(dbtype.equalsIgnoreCase("h2")){
			//h2 specific
			update26 = update26+ "ALTER TABLE FAKTURA.BILLING ADD created_from_billing_id bigint(20) default 0 NOT NULL;";	
		} else {
			// mysql specific			
			update26 = update26+ "ALTER TABLE FAKTURA.BILLING ADD created_from_billing_id bigint(20) default 0 NOT NULL;";
		}
		updates.put(26, update26);
		
		
		// Keys 1 to 26 are filled, and with CURRENT_DB_VERSION at 27 the updater's loop reaches
		// the last one.
		return updates;
		
	}
	
}
