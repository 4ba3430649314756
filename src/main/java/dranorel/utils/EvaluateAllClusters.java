package dranorel.utils;

import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.Gate;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;

/**
 * Processes all the documents in the corpus
 * setting clusters to concepts from a user 
 * mapping file and getting the score based on 
 * a gold standard annotation
 */
public class EvaluateAllClusters {
    
    /**
     * Processes the corpus given on the command line
     */
    public static void main(String[] args){

        // Expects four arguments in this order: input directory, mapping table path, output
        // directory and iteration name. Fewer than four throws before GATE is started.
        processCorpus(args[0], args[1], args[2], args[3]);        
    }

    /**
     * processes a directory setting clusters to concepts
     * using a mapping table, evaluates against a gold standard dataset and 
     * stores the document 
     * @param loc the directory location
     * @param table the mapping table
     * @param outDir writes the final document
     * @param ite iteration name used for storing the file
     */
    public static void processCorpus(String loc, String table, String outDir, String ite){
        try{
            // GATE must be initialised before the mapping resource, the corpus or any document is
            // created.
            Gate.init();
            MapClusterToConcept mapping = 
            new MapClusterToConcept();
            mapping.setAnnSetName("");
            mapping.setAnnType("Cluster");
            mapping.setOutSetName("CLUSTERS");
            mapping.setGoldOut("sms1");
            mapping.setGoldSetName("sms");
            mapping.setType("c");
            mapping.setTable(new URL("file:///" + new File(table).getAbsolutePath()));
            mapping.init();

            Corpus c = Factory.newCorpus("");

            File inDir = new File(loc); /// Input directory
            // If loc is not a readable directory this is null, and the loop's exception ends the
            // run through the catch below.
            File[] files = inDir.listFiles();

            for (int f = 0; f < files.length; f++) {
                // process each document
                Document doc = Factory.newDocument(new URL("file:///" + files[f].getAbsolutePath()));
                c.add(doc);
                String docname = doc.getName();
                // Every input name must contain ".xml"; otherwise pos is -1 and substring throws,
                // stopping all remaining files.
                int pos = docname.indexOf(".xml");
                docname = docname.substring(0,pos);
                mapping.setDocument(doc);
                mapping.execute();
                // For ite "it2" and document "a.xml" this writes outDir/it2-a.xml, replacing any
                // earlier file of that name.
                PrintWriter pw = new PrintWriter(new FileWriter(outDir + File.separator + ite + "-" + docname + ".xml"));
                pw.println(doc.toXml());
                pw.flush();
                pw.close();
                // Deleting the document also takes it out of the corpus.
                Factory.deleteResource(doc);
            }
        }catch(Exception e){
            // Any failure stops the whole loop, so files after the failing one are not processed.
            e.printStackTrace();
        }
    }

}
