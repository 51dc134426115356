-- Schema of a version-1 Faktura database: the tables and columns that the update scripts
-- (de.bridalin.faktura.update.FakturaSQLUpdates) start from. For H2 1.4.200 and MySQL/MariaDB.
CREATE TABLE settings (name varchar(255) NOT NULL PRIMARY KEY, description varchar(255), value varchar(255));
CREATE TABLE employee_type (id int NOT NULL PRIMARY KEY);
CREATE TABLE employee_contact (id int NOT NULL PRIMARY KEY);
CREATE TABLE contact (id int NOT NULL PRIMARY KEY);
CREATE TABLE article (id int NOT NULL PRIMARY KEY);
CREATE TABLE billing (id bigint NOT NULL PRIMARY KEY, identifer varchar(255));
CREATE TABLE billing_type (id int NOT NULL PRIMARY KEY, id_count int);
CREATE TABLE billing_position (id int NOT NULL PRIMARY KEY);
CREATE TABLE billing_position_type (id int NOT NULL PRIMARY KEY, identifer varchar(255), description varchar(255));
CREATE TABLE printmodel (id int NOT NULL PRIMARY KEY, headtext text, logo blob);
CREATE TABLE printmodel_billing_types (id int NOT NULL PRIMARY KEY, printmodel_id int, billing_type_id int);
CREATE TABLE printmodel_style_type (id int NOT NULL PRIMARY KEY, identifer varchar(255), description varchar(255));
CREATE TABLE printmodel_style (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, printmodel_id int, printmodel_style_type_id int, style text);
CREATE TABLE printmodel_text (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, identifer varchar(255), text varchar(255), essential boolean);
