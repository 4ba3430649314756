package dranorel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Transforms the Wikipedia documents into the input required by Carrot2
 */
public class TransformIntoCarrotInput {

    public static void main(String args[]) {


        //retrieve instance files
        File flist[];
        String dirLoc = args[0];
        File fdir = new File(dirLoc);
        flist = fdir.listFiles();
        for (int f = 0; f < flist.length; f++) {
            System.out.println(createInstance(flist[f],"cospedal"));
        }

    }

    public static String createInstance(File file, String title) {

        String line;
        BufferedReader reader = null;
        String instance = "";

        try {
            //write title and beginning tokens
            String fname = file.getName();
            String header1 = "<document id=\"";
            String header2 = "\">\n<title>" + title + "</title>" + "\n<url>http://es.wikipedia.org</url>" + "\n<snippet>";
            String header = header1 + fname + header2;
            instance = header;

            //open file
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                //keep ASCII characters only
                line = line.replaceAll("[^\\x00-\\x7f]","");
                //escape XML markup characters in the snippet text
                line = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                instance += line;
            }
            instance += "</snippet>\n</document>\n";
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return (instance);
    }
}
