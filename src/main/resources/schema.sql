-- Tables of the key store (CwKeyDao) and the tweak store (TweakDao), and NextVal(name) over a
-- sequence table, which gives tweaks their ids. Loaded by scripts/setup.sh; safe to load again.
CREATE DATABASE IF NOT EXISTS selmebex;
USE selmebex;

CREATE TABLE IF NOT EXISTS cwkeys (
  id INT AUTO_INCREMENT PRIMARY KEY,
  keyRingId VARCHAR(128) NOT NULL,
  keyId VARCHAR(128) NOT NULL,
  version VARCHAR(32) NOT NULL,
  deKey VARCHAR(1024) NOT NULL,
  meKeyProvider VARCHAR(32) NOT NULL,
  meKeyConnectionString VARCHAR(1024),
  status INT NOT NULL,
  description VARCHAR(1024),
  createTime DATETIME NOT NULL,
  updateTime DATETIME NOT NULL,
  expirationTime DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS tweaks (
  tweakId INT PRIMARY KEY,
  sigId VARCHAR(128) NOT NULL,
  tweak VARCHAR(64) NOT NULL,
  status INT NOT NULL,
  keyContext VARCHAR(256),
  comment TEXT,
  createTime DATETIME NOT NULL,
  updateTime DATETIME,
  expirationTime DATETIME NOT NULL,
  INDEX (sigId)
);

CREATE TABLE IF NOT EXISTS sequences (
  name VARCHAR(64) PRIMARY KEY,
  value INT NOT NULL
);

DROP FUNCTION IF EXISTS NextVal;
DELIMITER //
CREATE FUNCTION NextVal(seqName VARCHAR(64)) RETURNS INT
BEGIN
  DECLARE nextValue INT;
  INSERT INTO sequences (name, value) VALUES (seqName, 1) ON DUPLICATE KEY UPDATE value = value + 1;
  SELECT value INTO nextValue FROM sequences WHERE name = seqName;
  RETURN nextValue;
END//
DELIMITER ;
