/*
 * Rewrites each file whose name ends in xml from an input folder as GATE XML with only one
 * annotation set inline, under the same name in the output folder. Its arguments are the input
 * folder, output folder, output encoding and annotation set name.
 */
package dranorel.utils;

import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.Gate;
import gate.util.GateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DumpToXML {
  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {
    FileOutputStream fileOut =null;
    
    String encoding = args[2];
    String annSet = args[3];
    OutputStreamWriter out = null;
    
    try {
      String inLoc = args[0];
      String outLoc = args[1];
      
      File inDir = new File(inLoc);
      File outDir = new File(outLoc);
      File[] inFiles = inDir.listFiles();
      
      Gate.init();
      
      // Direcionamento de Corpus a Corpus
      for (int f = 0; f < inFiles.length; f++) {
        
        
        String floc = inFiles[f].getAbsolutePath();
        String fname = inFiles[f].getName();
        
        // Matches any name ending in xml, with or without a dot.
        if (floc.endsWith("xml")) {
          fileOut = new FileOutputStream( outDir + File.separator + fname );
          out = new OutputStreamWriter( fileOut, encoding );
          
          Document doc = Factory.newDocument(new URL("file:///" + floc));
          
          AnnotationSet gold = doc.getAnnotations(annSet);
          // toXml with a set writes the document text with only that set's annotations as inline
          // tags.
          out.write( doc.toXml( gold ) );
          out.flush();
          out.close();
          Factory.deleteResource(doc);
        }
        
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      
    } catch (GateException ex) {
      ex.printStackTrace();
    } finally {
      // Closes the writer of a file left open by an exception; writers of finished files were
      // already closed in the loop.
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(fileOut);
    }
  }
  
}
