-- Tables read and written by GetInso (MariaDB / MySQL)

CREATE TABLE IF NOT EXISTS TStation (
	stationId VARCHAR(20) NOT NULL,
	level VARCHAR(20),
	city VARCHAR(20),
	stationName VARCHAR(50),
	latitude DOUBLE,
	longitude DOUBLE,
	altitude DOUBLE,
	address VARCHAR(200),
	PRIMARY KEY (stationId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CWBStationWeather (
	ts DATETIME,
	stationId VARCHAR(20) NOT NULL,
	receivedSync DATETIME NOT NULL,
	temperature DOUBLE,
	precipitation DOUBLE,
	humidity DOUBLE,
	windSpeed DOUBLE,
	windDirection DOUBLE,
	radiationMJ DOUBLE,
	radiationKW DOUBLE,
	PRIMARY KEY (stationId, receivedSync)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS SysCode (
	SType VARCHAR(50) NOT NULL,
	Code VARCHAR(50) NOT NULL,
	CodeDesc VARCHAR(200),
	Memo1 VARCHAR(500),
	Memo2 VARCHAR(500),
	Memo3 VARCHAR(500),
	Memo4 VARCHAR(500),
	Memo5 VARCHAR(500),
	ShowOrder INT,
	UseStatus VARCHAR(10),
	InsID VARCHAR(50),
	InsDT DATETIME,
	UpdID VARCHAR(50),
	UpdDT DATETIME,
	PRIMARY KEY (SType, Code)
) DEFAULT CHARSET=utf8mb4;
