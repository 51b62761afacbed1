/*
 * Reads stored prices for one instrument code from a local MySQL database and writes them as a
 * JSON array file under a web directory for charting. retrieveIntraday selects today's intraday
 * rows and writes a flat array of prices. retrieveHistoric selects closing prices from the last
 * sixty months and writes an array of [milliseconds, price] pairs. Each call opens its own
 * connection, collects rows into lists, stores the list under "data" in the shared obj field, then
 * strips the wrapping object text from its serialized form.
 */
package com.mellanor;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetGraphData{
    
    /**
     * Connection settings shared by both methods; each call joins url and dbName into the JDBC
     * URL.
     */
    String url = "jdbc:mysql://localhost:3306/";
    String dbName = "profiledata";
    String driver = "com.mysql.jdbc.Driver";
    String userName = "root"; 
    String password = "<db-password>";
    
    /**
     * Shared by both retrieve methods; each call that finds rows overwrites its "data" key, so its
     * serialized text reflects only the latest such call.
     */
    JSONObject obj = new JSONObject();

    /**
     * Writes nothing when no rows match. Database and file errors are printed and swallowed, so
     * the caller cannot tell whether a file was produced.
     */
    void retrieveIntraday(String instrumentCode){

        PreparedStatement stmt = null;
        Connection conn = null;

        // CURDATE() limits rows to those dated today or later by the database server clock;
        // ascending order makes the JSON array chronological.
        String queryIntraday = "SELECT price,date FROM intraday WHERE code = ? AND date >= CURDATE() ORDER BY date ASC";
        System.out.println(queryIntraday);

        ArrayList<Double> prices = new ArrayList<Double>();
        ArrayList<String> dates = new ArrayList<String>();

        try{

            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);

            stmt = conn.prepareStatement(queryIntraday);
            stmt.setString(1, instrumentCode);
            ResultSet rs = stmt.executeQuery();

            // Prices are read as double, so the JSON array holds bare numbers; dates are kept only
            // for the log output.
            while(rs.next()){
                double retrievedPrice = rs.getDouble("price");
                String retrievedDate = rs.getString("date");

                prices.add(retrievedPrice);
                dates.add(retrievedDate);
            }

            // Serves as the emptiness test after the loop: it moves the cursor back to the first
            // row and is false when the query returned none.
            if(rs.first()){

                JSONArray myJSONArray = new JSONArray();
                myJSONArray.addAll(prices);   //store your array in an JSONArray                      
                obj.put("data", myJSONArray);

                String data = "";
                try{
                    // Overwrites any existing file for this code, and the code goes directly into
                    // the file name.
                    FileWriter file = new FileWriter("/var/www/charts.example/public_html/chart/json/int/intraday_"+instrumentCode+".json");
                    data = obj.toJSONString();                    
                    // Example: obj serializes as {"data":[1.5,2.0]}; dropping the prefix and the
                    // closing brace leaves " [1.5,2.0] ", a bare array padded with spaces.
                    data = data.replace("{\"data\":"," ");
                    data = data.replace("}", " ");

                    file.write(data);
                    System.out.println("File created with the name: intraday_"+instrumentCode+".json");
                    file.flush();
                    file.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

                System.out.println(data);
                System.out.println("Prices retrieved: "+prices);
                System.out.println("Dates retrieved: "+dates);

            }else{
                System.out.println("Resultset is empty, therefore nothing will be done");
            }

            stmt.close();
            conn.close();

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("Error occured: "+e.getMessage());
        }finally{
            try{
                if(conn != null) conn.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same flow as retrieveIntraday, but each list element is a string holding the time in
     * milliseconds and the closing price, which the text rewriting below turns into numeric pairs.
     */
    void retrieveHistoric(String instrumentCode){

        PreparedStatement stmt = null;
        Connection conn = null;
        
        // Selects closing prices dated within sixty months of the server's current time, oldest
        // first.
        String queryHistoric = "SELECT closing_price,date FROM endofday WHERE code = ? AND date > DATE_SUB(NOW(), INTERVAL 60 MONTH) ORDER BY date ASC";
        System.out.println(queryHistoric);
        
        ArrayList<String> prices = new ArrayList<String>();
        ArrayList<String> dates = new ArrayList<String>();

        try{

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);

            stmt = conn.prepareStatement(queryHistoric);
            stmt.setString(1, instrumentCode);
            ResultSet rs = stmt.executeQuery();

            Date date = null;
            
            while(rs.next()){
                String retrievedPrice = String.valueOf(rs.getDouble("closing_price"));
                String retrievedDate = rs.getString("date");

                // Expects the date column text in yyyy-MM-dd HH:mm:ss form, read in the JVM
                // default time zone; a value that does not parse throws ParseException, which
                // aborts the whole method through the outer catch.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(retrievedDate);
                // Builds "time,price" text; for example, a time of 1000 ms and a price of 12.5
                // become "1000,12.5".
                retrievedPrice = ""+date.getTime()+","+retrievedPrice;
                System.out.println(retrievedPrice+" ----- "+retrievedDate+" ----- "+date.toString());

                prices.add(retrievedPrice);
                dates.add(retrievedDate);
            }

            if(rs.first()){

                JSONArray myJSONArray = new JSONArray();
                myJSONArray.addAll(prices);   //store your array in an JSONArray
                obj.put("data", myJSONArray);

                String data = "";
                try{
                    FileWriter file = new FileWriter("/var/www/charts.example/public_html/chart/json/his/endofday_"+instrumentCode+".json");
                    data = obj.toJSONString();                    
                    // turn the quoted "time,price" strings into [time,price] pairs
                    data = data.replace("{\"data\":"," ");
                    data = data.replace("}", " ");
                    // Trace with elements "1000,12.5" and "2000,13.0": after the two removals the
                    // text is ["1000,12.5","2000,13.0"] plus spaces; replacing each quote-comma
                    // with "]," gives ["1000,12.5],"2000,13.0"]; turning each remaining quote into
                    // "[" gives [[1000,12.5],[2000,13.0[]; replacing "[]" with "]]" gives
                    // [[1000,12.5],[2000,13.0]].
                    data = data.replace("\",", "],");
                    data = data.replace("\"", "[");
                    data = data.replace("[]", "]]");
                    

                    file.write(data);
                    System.out.println("File created with the name: endofday_"+instrumentCode+".json");
                    file.flush();
                    file.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

                System.out.println(data);
                System.out.println("Prices retrieved: "+prices);
                System.out.println("Dates retrieved: "+dates);

            }else{
                System.out.println("Resultset is empty, therefore nothing will be done");
            }

            stmt.close();
            conn.close();

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("Error occured: "+e.getMessage());
        }finally{
            try{
                if(conn != null) conn.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
