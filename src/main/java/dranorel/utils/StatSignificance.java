package dranorel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.stat.inference.TTestImpl;

/**
 * Reads the scores of two systems from a space-separated file and reports
 * whether their difference is statistically significant (paired t-test)
 */
public class StatSignificance {

    static double[] system1;
    static double[] system2;

    public static void main(String args[]){

    TTestImpl test = new TTestImpl();

    double alpha = 0.01;
    
    try{
        loadData(args[0],2,5);//file location, and column positions for the two systems to be compared
        System.out.println(test.pairedTTest(system1,system2,alpha));//parametric non-directional test
    }catch(Exception e){
        e.printStackTrace();
    }
    }

    //each non-empty line: an identifier followed by space-separated values
    public static void loadData(String floc, int pos1, int pos2){

        String line;
        BufferedReader reader = null;
        String[] data = new String[6];

        ArrayList<String> list1 = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        
        try {
            //open file
            File file = new File(floc);
            reader = new BufferedReader(new FileReader(file));
            int c = 0;
            int k = 0;
            while ((line = reader.readLine()) != null) {
                //read instances
                if (!line.equals("")) {
                    StringTokenizer tokenizer = new StringTokenizer(line," ");
                    //skip the identifier
                    tokenizer.nextToken();
                    c = 0;
                    while(tokenizer.hasMoreTokens()){
                        String val = tokenizer.nextToken();
                        data[c]=val;
                        c++;
                    }
                    list1.add(data[pos1]);
                    list2.add(data[pos2]);
                    k++;
                     
                }
            }
            reader.close();
            system1 = new double[k];
            system2 = new double[k];
            for (int i = 0; i < k; i++) {
                system1[i] = (new Double(list1.get(i))).doubleValue();
                system2[i] = (new Double(list2.get(i))).doubleValue();
                
            }
        } catch (IOException ex) {
            Logger.getLogger(StatSignificance.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
