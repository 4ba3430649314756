package dranorel;

import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;

/** Test helpers: documents made with the GATE API, written as GATE XML, and captured output. */
public class TestDocs {

    public static Document doc(String text) throws Exception {
        if (!Gate.isInitialised()) {
            Gate.init();
        }
        return Factory.newDocument(text);
    }

    /** Adds an annotation over the first occurrence of word at or after from; features as pairs. */
    public static Integer add(Document d, String set, String word, int from, String type, String... features)
            throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        for (int f = 0; f < features.length; f += 2) {
            fm.put(features[f], features[f + 1]);
        }
        long start = d.getContent().toString().indexOf(word, from);
        AnnotationSet as = set.equals("") ? d.getAnnotations() : d.getAnnotations(set);
        return as.add(start, start + word.length(), type, fm);
    }

    public static Integer add(Document d, String set, String word, String type, String... features)
            throws Exception {
        return add(d, set, word, 0, type, features);
    }

    public static File write(Document d, File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(d.toXml());
        w.close();
        return f;
    }

    public interface Job {
        void run() throws Exception;
    }

    /** What the job prints on standard output. */
    public static String out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }
}
