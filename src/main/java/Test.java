import gate.AnnotationSet;
import gate.Document;
import gate.Factory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

// Lists the sentence structure of every document in a directory
// and writes it to the output file.
public class Test {

    public static void main(String[] args) {

        File inDir = new File(args[0]);
        File[] inFiles = inDir.listFiles();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(args[1], "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        ListSentStructure process = new ListSentStructure();
        process.init();

        // The token type and the feature that is printed for it.
        process.setTheToken("Token");
	// For Token annotations the "norm" feature is printed.
	process.setTheWord("norm");
        // Only Token annotations are listed, so each line is the sentence's norms.
        String[] types = {"Token"};
        process.setAnnTypes(types);

        // Listing sentences in the current document.
        for (int f = 0; f < inFiles.length; f++) {
            System.out.println(inFiles[f].getAbsolutePath());
            process.loadDocument("file:///" + inFiles[f].getAbsolutePath());
            Document document = process.getDocument();
            // A file that fails to load is skipped.
            if (document == null) {
                continue;
            }
            AnnotationSet all = document.getAnnotations();
            ArrayList<String> sentences = process.listSentences(all);
            for (String s : sentences) {
                pw.println(s);
		System.out.println(s);
                // Flushing per line keeps the output complete up to the last sentence written if a
                // later file fails.
                pw.flush();
            }
            Factory.deleteResource(document);
        }
        pw.close();
    }
}
