/*
 * Integration tests that run the two job entry points against a live database and a local HTTP
 * process, then compare the stored rows and the JSON chart files the jobs write. Class setup
 * starts the process on a free port and points the JVM's HTTP proxy at it, so plain-HTTP requests
 * made by the jobs reach that process. Each test starts from emptied intraday, endofday and
 * snapshotdata tables. The query helper flattens result sets into comparable strings, and chart
 * reads a written file from the shared chart directory.
 */
package com.mellanor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the jobs against MariaDB (db/setup.sh) and the quotes provider stand-in from stubs/.
 */
public class JobsTest{

    static final String CHARTS = "/var/www/charts.example/public_html/chart/json/";
    static Process provider;
    Connection conn;

    @BeforeClass
    public static void startProvider() throws Exception{
        // Port 0 asks the OS for a free port, which is released again so the Python process can
        // bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        provider = new ProcessBuilder("python3", "stubs/quotes_provider.py", ""+port, "stubs/quotes.json").inheritIO().start();
        // The http.proxyHost and http.proxyPort properties redirect plain-HTTP requests made
        // through the JDK's URL connections; HTTPS uses the separate https.* properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", ""+port);
        // Polls up to 50 times at 100 ms, about five seconds in all, until a connection succeeds;
        // if none does, the loop ends and the tests run anyway.
        for(int i = 0; i < 50; i++){
            try{
                new Socket("127.0.0.1", port).close();
                return;
            }catch(Exception e){
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopProvider(){
        provider.destroy();
    }

    @Before
    public void cleanTables() throws Exception{
        GraphData graphdata = new GraphData();
        // Connects with GraphData's url, dbName and credentials, so the tests read the same
        // database that GraphData is configured for.
        conn = DriverManager.getConnection(graphdata.url + graphdata.dbName, graphdata.userName, graphdata.password);
        // Emptying the tables makes row counts and snapshot contents depend only on this test's
        // inserts and job runs.
        conn.createStatement().executeUpdate("DELETE FROM intraday");
        conn.createStatement().executeUpdate("DELETE FROM endofday");
        conn.createStatement().executeUpdate("DELETE FROM snapshotdata");
    }

    /**
     * Joins each row's columns with commas and ends each row with a semicolon, so rows (a,1) and
     * (b,2) give "a,1;b,2;". An empty result gives "", and SQL NULL appears as "null".
     */
    String query(String sql) throws Exception{
        ResultSet rs = conn.createStatement().executeQuery(sql);
        String rows = "";
        while(rs.next()){
            for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++){
                rows += (i > 1 ? "," : "")+rs.getString(i);
            }
            rows += ";";
        }
        return rows;
    }

    String chart(String name) throws Exception{
        return new String(Files.readAllBytes(Paths.get(CHARTS + name)), "UTF-8");
    }

    @Test
    public void getCodeFindsCodeByDescription() throws Exception{
        conn.createStatement().executeUpdate("INSERT INTO snapshotdata(intrID, description) VALUES('J200','Top 40 Index'),('J203','All Share Index')");
        GraphData graphdata = new GraphData();
        assertEquals("J203", graphdata.getCode("All Share"));
        assertEquals("", graphdata.getCode("Gold"));
    }

    @Test
    public void runDataStoresSnapshotsTicksAndIntradayChart() throws Exception{
        // A tick dated yesterday checks that only today's ticks are counted and charted.
        conn.createStatement().executeUpdate("INSERT INTO intraday(code, date, price) VALUES('J200', CURDATE() - INTERVAL 1 DAY, 1.0)");
        // J200's file is deleted so this run must write it, while J233's seeded content must
        // survive because that code gets no ticks today.
        new File(CHARTS + "int/intraday_J200.json").delete();
        Files.write(Paths.get(CHARTS + "int/intraday_J233.json"), "earlier".getBytes());

        RunData.main(new String[0]);

        // every listed instrument is registered, and a code of the list carries its snapshot
        assertEquals("J200,70990.75,70800;J203,78050.5,77900.25;USDZAR,18.2625,18.1;XTEST,0,0;",
                query("SELECT intrID, intraValue, closeValue FROM snapshotdata ORDER BY intrID"));
        ResultSet rs = conn.createStatement().executeQuery("SELECT difValue, percDiff FROM snapshotdata WHERE intrID = 'J200'");
        rs.next();
        // The difference is intraValue minus closeValue: 70990.75 - 70800 = 190.75, and percDiff
        // is that difference over the close, times 100.
        assertEquals(190.75, rs.getDouble(1), 1e-9);
        assertEquals(190.75 / 70800 * 100, rs.getDouble(2), 1e-9);
        // Three ticks today; yesterday's row is excluded by date >= CURDATE().
        assertEquals("3", query("SELECT COUNT(*) FROM intraday WHERE code = 'J200' AND date >= CURDATE()").replace(";", ""));
        // only today's ticks, oldest first
        assertEquals(" [71000.5,71020.25,70990.75] ", chart("int/intraday_J200.json"));
        // a code with no ticks today keeps its earlier file
        assertEquals("earlier", chart("int/intraday_J233.json"));

        // a second run stores no row twice and keeps the snapshots
        String rows = "SELECT code, CAST(date AS CHAR), price FROM intraday UNION ALL SELECT intrID, CAST(date AS CHAR), intraValue FROM snapshotdata ORDER BY 1, 2";
        // Comparing the full ordered dump after a second run shows no duplicate intraday rows and
        // unchanged snapshot dates and values.
        String stored = query(rows);
        RunData.main(new String[0]);
        assertEquals(stored, query(rows));
    }

    @Test
    public void runHistoricStoresClosesAndEndOfDayChart() throws Exception{
        // This row is older than the 60-month window, so it must not reach the chart.
        conn.createStatement().executeUpdate("INSERT INTO endofday(code, date, closing_price) VALUES('J200', NOW() - INTERVAL 61 MONTH, 1.0)");

        RunHistoric.main(new String[0]);

        assertEquals("2026-10-01,69500;2026-11-02,70100.5;2026-12-01,70800;",
                query("SELECT DATE(date), closing_price FROM endofday WHERE code = 'J200' AND date > NOW() - INTERVAL 60 MONTH ORDER BY date"));
        // Chart timestamps are the epoch milliseconds of each day's midnight in the JVM's default
        // time zone, as parsed here.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // the last 60 months only, each close as [millis,price]
        assertEquals(" [["+day.parse("2026-10-01").getTime()+",69500.0],["+day.parse("2026-11-02").getTime()+",70100.5],["
                +day.parse("2026-12-01").getTime()+",70800.0]] ", chart("his/endofday_J200.json"));
    }
}
