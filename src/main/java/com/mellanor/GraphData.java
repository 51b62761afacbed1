/*
 * Pulls quote data for instruments from a remote HTTP API through a Jersey client and stores it in
 * local MySQL tables. Each request sets the "o" query parameter to pick the kind of data
 * (instruments, snap, intra or hist), parses the body as a JSON array of objects, and writes one
 * row per object with a prepared statement. setInstruments seeds snapshotdata rows with zeroed
 * values, and getSnapShotData later updates those rows by instrument ID. getIntradayData and
 * getHistoricData add rows to the intraday and endofday tables that GetGraphData reads. Every
 * method opens its own connection and prints, rather than rethrows, any failure.
 */
package com.mellanor;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ws.rs.core.MultivaluedMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GraphData {

    JSONParser parser = new JSONParser();
    Client client = Client.create();
    /**
     * Shared by all methods of one instance; every request starts from this base resource and only
     * adds query parameters.
     */
    WebResource webResource = client.resource("http://quotes-provider.example/brokersites/site/api/");

    String url = "jdbc:mysql://localhost:3306/";
    String dbName = "profiledata";
    String driver = "com.mysql.jdbc.Driver";
    String userName = "root"; 
    String password = "<db-password>";

    /**
     * Stores every intraday tick the API returns for one code. If a value is missing or not
     * numeric, the method throws and stops there; rows inserted before it stay stored, because
     * each executeUpdate commits on its own under JDBC's default auto-commit.
     */
    void getIntradayData(String instrumentCode){
        Connection conn = null;
        try{

            MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
            queryParams.add("i",instrumentCode);
            queryParams.add("o","intra");

            // get(String.class) returns the raw body; an error status or a network failure throws
            // and ends the method before any database work.
            String response = webResource.queryParams(queryParams).get(String.class);
            JSONArray jsonArray = (JSONArray)parser.parse(response);

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);
            // If the table defines a unique key over these columns, INSERT IGNORE makes MySQL skip
            // re-fetched ticks instead of raising an error that would end the loop.
            String insertIntraday = "INSERT IGNORE INTO intraday(code, date, price) VALUES(?,?,?)";
            PreparedStatement preparedStatement = conn.prepareStatement(insertIntraday);

            // The cast assumes every array element is a JSON object; one prepared statement is
            // reused, with all three parameters set again on each pass.
            for(Object jsonObject: jsonArray){

                JSONObject instrument = (JSONObject)jsonObject;

                // The API's fields are cast to String before parsing, so a value sent as a JSON
                // number would fail with ClassCastException here.
                double intraday = Double.parseDouble((String)instrument.get("i"));
                String date = (String)instrument.get("dt");

                preparedStatement.setString(1, instrumentCode);
                preparedStatement.setString(2, date);
                preparedStatement.setDouble(3, intraday);
                preparedStatement.executeUpdate();

                System.out.println("Records Inserted for: "+instrumentCode+":::"+date+" - "+intraday);

            }

            conn.close();
            preparedStatement.close();

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("Error occured: "+e.getCause());
        }finally{
            try{
                if(conn != null) conn.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Works like getIntradayData but sends o=hist with an extra m=60 parameter; each object's "dt"
     * and "c" fields fill a row in endofday.
     */
    void getHistoricData(String instrumentCode){

        System.out.println("These are parsed parameters: Instrument Code -  "+instrumentCode);
        Connection conn = null;
        try{

            MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
            queryParams.add("i",instrumentCode);
            queryParams.add("m","60");
            queryParams.add("o","hist");

            String response = webResource.queryParams(queryParams).get(String.class);
            System.out.println("\n\n"+response+"\n\n");

            JSONArray jsonArray = (JSONArray)parser.parse(response);

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);
            String insertEndOfDay = "INSERT IGNORE INTO endofday(code, date, closing_price) VALUES(?,?,?)";
            PreparedStatement preparedStatement = conn.prepareStatement(insertEndOfDay);

            for(Object jsonObject: jsonArray){

                JSONObject instrument = (JSONObject)jsonObject;

                String date = (String)instrument.get("dt");
                double closingPrice = Double.parseDouble((String)instrument.get("c"));

                preparedStatement.setString(1, instrumentCode);
                preparedStatement.setString(2, date);
                preparedStatement.setDouble(3, closingPrice);
                preparedStatement.executeUpdate();

            }

            conn.close();
            preparedStatement.close();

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
     * Refreshes snapshotdata for all IDs with one request: ids is passed whole as the "i"
     * parameter, and each returned object updates the row whose intrID matches its "id". An ID
     * with no existing row, such as one not yet added by setInstruments, updates nothing.
     */
    void getSnapShotData(String ids){
        Connection conn = null;
        try{

            MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
            queryParams.add("i",ids);
            queryParams.add("o","snap");

            String response = webResource.queryParams(queryParams).get(String.class);
            JSONArray jsonArray = (JSONArray)parser.parse(response);

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);
            String updateSnapShot = "UPDATE IGNORE snapshotdata SET date = ? ,intraValue = ? ,closeValue = ? ,difValue = ? ,percDiff = ? WHERE (intrID = ?);";
            PreparedStatement preparedStatement = null;

            for(Object jsonObject: jsonArray){
                preparedStatement = conn.prepareStatement(updateSnapShot);

                JSONObject instrument = (JSONObject)jsonObject;

                String instrID = (String)instrument.get("id");
                String date = (String)instrument.get("dt");
                double intraPrice = Double.parseDouble((String)instrument.get("i"));
                double closingPrice = Double.parseDouble((String)instrument.get("c"));
                // Change from the close to the current price, then that change as a percent of the
                // close: i=105 and c=100 give 5.0 and 5.0. A close of 0 yields Infinity or NaN
                // under double division, with no exception.
                double difValue = intraPrice - closingPrice;
                double percDif = difValue / closingPrice * 100; 

                preparedStatement.setString(1, date);
                preparedStatement.setDouble(2, intraPrice);
                preparedStatement.setDouble(3, closingPrice);
                preparedStatement.setDouble(4, difValue);
                preparedStatement.setDouble(5, percDif);
                preparedStatement.setString(6, instrID);

                preparedStatement.execute();

                System.out.println("Instrument Code: "+instrID+" and its current value is "+intraPrice+" time in: "+date);

            }

            conn.close();
            preparedStatement.close();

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
     * Fetches the full instrument list (o=instruments, no code) and inserts a snapshotdata row per
     * instrument from its "id", "n" and "t" fields. If intrID is a unique key, INSERT IGNORE
     * leaves existing rows, and the prices they hold, untouched.
     */
    void setInstruments(){

        Connection conn = null;
        try{

            MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
            queryParams.add("o","instruments");

            String response = webResource.queryParams(queryParams).get(String.class);
            System.out.println("\n\n"+response+"\n\n");
            JSONArray jsonArray = (JSONArray)parser.parse(response);

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);
            String insertInstruments = "INSERT IGNORE INTO snapshotdata(intrID, description, type, date, intraValue, closeValue, difValue, percDiff) VALUES(?,?,?,?,?,?,?,?)";
            PreparedStatement preparedStatement = conn.prepareStatement(insertInstruments);
            String allIDs="";

            for(Object jsonObject: jsonArray){

                JSONObject instrument = (JSONObject)jsonObject;

                String instrID = (String)instrument.get("id");
                String descr = (String)instrument.get("n");
                String type = (String)instrument.get("t");
                // Collects IDs into a comma-separated string with a trailing comma, for example
                // "A,B,", which is printed after the loop.
                allIDs +=instrID+",";

                preparedStatement.setString(1, instrID);
                preparedStatement.setString(2, descr);
                preparedStatement.setString(3, type);
                // Placeholder date and zero prices stand until getSnapShotData overwrites them for
                // this intrID.
                preparedStatement.setString(4, "0000-00-00 00:00:00");
                preparedStatement.setDouble(5, 0.00);
                preparedStatement.setDouble(6, 0.00);
                preparedStatement.setDouble(7, 0.00);
                preparedStatement.setDouble(8, 0.00);
                preparedStatement.executeUpdate();

                System.out.println("Records Inserted for: "+instrID+":::"+descr+" - "+type);

            }

            System.out.println(allIDs);

            conn.close();
            preparedStatement.close();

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
     * Returns the intrID of a snapshotdata row whose description contains name. The loop keeps
     * overwriting code, so with several matches the last row returned wins; with no match or on
     * any error the result is the empty string.
     */
    String getCode(String name){
        
        String code = "";
        Connection conn = null;
        try{

            Class.forName(driver).newInstance();
            conn = DriverManager.getConnection(url + dbName, userName, password);
            String queryCode = "Select intrID FROM snapshotdata WHERE description like ?";
            PreparedStatement preparedStatement = conn.prepareStatement(queryCode);
            // Wraps name in % for a contains-match; any % or _ inside name also acts as a LIKE
            // wildcard.
            preparedStatement.setString(1, "%"+name+"%");

            ResultSet rs = preparedStatement.executeQuery();

            while(rs.next()){
                code = rs.getString("intrID");                
            }

            conn.close();
            preparedStatement.close();

            return code;

        }catch (Exception ex){
            ex.printStackTrace();
            return code;

        }finally{
            try{
                if(conn != null) conn.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
