/*
 * Converts one document to XML that keeps only the annotations of the "sms" set. The first
 * argument is the input file path and the second is the output path, which is written in
 * ISO-8859-1. Gate.init runs before any Factory call, and the input path is turned into an
 * absolute file URL for loading.
 */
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

public class DumpAnnotatedDocuments {

    public static void main(String[] args) {

        FileOutputStream fileOut = null;
        String encoding = "ISO-8859-1";
        String annSet = "sms";
        OutputStreamWriter out = null;
        try {
            String inDoc = args[0];
            String outDoc = args[1];
            Gate.init();
            fileOut = new FileOutputStream(outDoc);
            out = new OutputStreamWriter(fileOut, encoding);
            Document doc = Factory.newDocument(new URL("file:///" + new File(inDoc).getAbsolutePath()));
            // Get the annotations: we just want the SMS ones.
            AnnotationSet  gold = doc.getAnnotations(annSet);
            // Print the document in XML format.
            out.write(doc.toXml(gold));
            out.flush();
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (GateException ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every exit path, so the streams are released even when loading or writing
            // throws before the explicit close above.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(fileOut);
        }
    }
}
