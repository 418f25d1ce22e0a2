-- The database and user named in dbaccess.properties (run as the MariaDB root user)

CREATE DATABASE IF NOT EXISTS getinso CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'getinso'@'localhost' IDENTIFIED BY 'getinso';
CREATE USER IF NOT EXISTS 'getinso'@'127.0.0.1' IDENTIFIED BY 'getinso';
GRANT ALL ON getinso.* TO 'getinso'@'localhost';
GRANT ALL ON getinso.* TO 'getinso'@'127.0.0.1';
