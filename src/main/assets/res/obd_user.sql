-- The user database (obd_sqlite.db) as the engine creates it, at version 8; UserDatabaseUpgrader
-- brings it up from there.
CREATE TABLE OptionExt (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE UserInfo (uid INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, token TEXT, did INTEGER, lastLoginedTime INTEGER);
CREATE TABLE DeviceInfo (did INTEGER PRIMARY KEY AUTOINCREMENT, obdMac TEXT, name TEXT, lastConnectTime INTEGER);
CREATE TABLE CarInfo (cid INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, carId TEXT, licensePlate TEXT, carGenerationId TEXT, purchaseDate INTEGER, insuranceDate INTEGER, mileage INTEGER, lastMaintenanceMileage INTEGER, lastMaintenanceDate INTEGER, isModified INTEGER, vin_manual TEXT);
CREATE TABLE SingleTrip (startTime INTEGER, tripTime INTEGER, tripLength INTEGER, driveCost REAL, totalGasConsum REAL, averageGasConsumPer100Km REAL, historyAverageGasConsum REAL, averageSpeed REAL, timeOfSpeed1 INTEGER, timeOfSpeed2 INTEGER, timeOfSpeed3 INTEGER, timeOfSpeed4 INTEGER, timeOfIdleSpeed INTEGER, countOfIdleSpeed INTEGER, countOfQuickAcceleration INTEGER, countOfHardBraking INTEGER, faultCodes TEXT, startLocation TEXT, endLocation TEXT, obdMac TEXT, licensePlate TEXT, uid INTEGER, cid INTEGER, carGenerationId TEXT);
CREATE TABLE UploaderTask (tid INTEGER, uid INTEGER, cid INTEGER, url TEXT, data BLOB);
PRAGMA user_version = 8;
