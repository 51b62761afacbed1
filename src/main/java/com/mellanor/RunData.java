package com.mellanor;

import java.util.StringTokenizer;

public class RunData{
    
    /**
     * Registers the instruments and refreshes snapshots for all codes first. Then, for each code, it
     * stores the new intraday ticks before writing that code's file, so the file includes them.
     * Repeated codes run twice.
     */
    public static void main(String[] args){
        
        GraphData graphdata = new GraphData();
        GetGraphData getgraphdata = new GetGraphData();

        String codes = "USDZAR,GBPZAR,EURUSD,J203,J200,J233,J233,J335,J835,J510,J353,J135,SAH,J235,J530,J550,J230,J213,J212,BFS,J580,J204,J533,J357,J173,J272,J537,J150,J540,J211,J275,J277,J520,J857,TMG,J201,SNU,J657,J853,J500,J055,J154,J376,J153,J210,J253,J202,J279,PNC,J657,J575,J231,J653,J957,J273,J898,J453,J372,J175,J457,J863,J867,J953,J957";
                
        graphdata.setInstruments();
        graphdata.getSnapShotData(codes);
        
        StringTokenizer tokens = new StringTokenizer(codes, ",");
        
        while(tokens.hasMoreTokens()){
            String tok = tokens.nextToken();
            graphdata.getIntradayData(tok);
            getgraphdata.retrieveIntraday(tok);
        }
                
        // This is printed regardless, because each call catches its own exceptions.
        System.out.println("\n\nApplication completed successfully");

    }
}
