/*
 * Entry point that refreshes the instrument list and snapshots, then for each listed code fetches
 * historic closing prices into the database and immediately writes that code's end-of-day chart
 * file from them.
 */
package com.mellanor;

import java.util.StringTokenizer;

public class RunHistoric {
    
    public static void main(String[] args){
        
        GraphData graphdata = new GraphData();
        GetGraphData getgraphdata = new GetGraphData();

        String codes = "J200,J203,J233,J233,J335,J835,J510,J353,J135,SAH,J235,J530,J550,J230,J213,J212,BFS,J580,J204,J533,J357,J173,J272,J537,J150,J540,J211,J275,J277,J520,J857,TMG,J201,SNU,J657,J853,J500,J055,J154,J376,J153,J210,J253,J202,J279,PNC,J657,J575,J231,J653,J957,J273,J898,J453,J372,J175,J457,J863,J867,J953,J957";
        
        graphdata.setInstruments();
        graphdata.getSnapShotData(codes);
        
        StringTokenizer tokens = new StringTokenizer(codes, ",");
        
        // Codes listed twice, such as J233, are fetched and written twice.
        while(tokens.hasMoreTokens()){
            String code = tokens.nextToken();
            graphdata.getHistoricData(code);
            getgraphdata.retrieveHistoric(code);
        }
        
        System.out.println("\n\nApplication completed successfully");

    }
}
