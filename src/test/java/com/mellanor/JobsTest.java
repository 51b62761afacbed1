package com.mellanor;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the jobs against MariaDB (db/setup.sh).
 */
public class JobsTest{

    Connection conn;

    @Before
    public void cleanTables() throws Exception{
        GraphData graphdata = new GraphData();
        conn = DriverManager.getConnection(graphdata.url + graphdata.dbName, graphdata.userName, graphdata.password);
        conn.createStatement().executeUpdate("DELETE FROM intraday");
        conn.createStatement().executeUpdate("DELETE FROM endofday");
        conn.createStatement().executeUpdate("DELETE FROM snapshotdata");
    }

    @Test
    public void getCodeFindsCodeByDescription() throws Exception{
        conn.createStatement().executeUpdate("INSERT INTO snapshotdata(intrID, description) VALUES('J200','Top 40 Index'),('J203','All Share Index')");
        GraphData graphdata = new GraphData();
        assertEquals("J203", graphdata.getCode("All Share"));
        assertEquals("", graphdata.getCode("Gold"));
    }
}
