-- Sample rows matching stations.json and the stand-in's key (load after schema.sql)

REPLACE INTO TStation (stationId, level, city, stationName, latitude, longitude, altitude, address) VALUES
	('466920', '局屬站', '台北市', '臺北', 25.0377, 121.5149, 6.3, '臺北市中正區公園路64號'),
	('467410', '局屬站', '台中市', '臺中', 24.1457, 120.6840, 84.0, '臺中市北區精武路295號'),
	('V2C250', '局屬站', '台中市', '梧棲', 24.2560, 120.5234, 31.7, '臺中市梧棲區'),
	('466990', '局屬站', '台北市', '鞍部', 25.1826, 121.5297, 837.6, '臺北市北投區'),
	('C0A530', '自設站', '新北市', '坪林', 24.9354, 121.7110, 300.0, '新北市坪林區');

REPLACE INTO SysCode (SType, Code, CodeDesc, Memo1, ShowOrder, UseStatus) VALUES
	('APISettings', 'OpenDataAPI', 'Open data API key', 'stub-key', 1, 'Y');
