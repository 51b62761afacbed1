CREATE DATABASE IF NOT EXISTS profiledata;
USE profiledata;

CREATE TABLE IF NOT EXISTS intraday (
    code VARCHAR(20) NOT NULL,
    date DATETIME NOT NULL,
    price DOUBLE NOT NULL,
    UNIQUE KEY (code, date)
);

CREATE TABLE IF NOT EXISTS endofday (
    code VARCHAR(20) NOT NULL,
    date DATETIME NOT NULL,
    closing_price DOUBLE NOT NULL,
    UNIQUE KEY (code, date)
);

CREATE TABLE IF NOT EXISTS snapshotdata (
    intrID VARCHAR(20) NOT NULL,
    description VARCHAR(255),
    type VARCHAR(50),
    date DATETIME,
    intraValue DOUBLE,
    closeValue DOUBLE,
    difValue DOUBLE,
    percDiff DOUBLE,
    UNIQUE KEY (intrID)
);
