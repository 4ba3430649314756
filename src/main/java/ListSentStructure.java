/*
 * Turns each Sentence annotation of a document into one line built from the features of the
 * annotations inside it. Callers first call init to start GATE and set the token type, its word
 * feature and the annotation types. They then call loadDocument and pass the document's
 * annotations to listSentences, which calls listSentence once per sentence. printSentences only
 * writes the resulting lines to standard output.
 */
import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.creole.ResourceInstantiationException;
import gate.util.GateException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public class ListSentStructure {

    /**
     * Set by loadDocument; it is null until then and after a failed load.
     */
    Document document;
    /**
     * Annotation types kept inside a sentence; listSentence reads it, so setAnnTypes must be
     * called before listing.
     */
    String[] annTypes;
    // The token annotation type and the feature whose value is printed for it.
    String theToken;
    String theWord;

    public void setTheToken(String t) {
        theToken = t;
    }

    public String getTheToken() {
        return theToken;
    }

    public void setTheWord(String tw) {
        theWord = tw;
    }

    public String getTheWord() {
        return theWord;
    }

    public void init() {
        try {
            Gate.init();
        } catch (GateException ge) {
            ge.printStackTrace();
        }
    }

    public void setAnnTypes(String[] types) {
        annTypes = types;
    }

    public ArrayList<String> listSentences(AnnotationSet all) {
        ArrayList<String> listSents = new ArrayList<String>();
        // Getting the sentence annotations.
        AnnotationSet sentences = all.get("Sentence");
        Iterator ite = sentences.iterator();
        while (ite.hasNext()) {
            Annotation s = (Annotation) ite.next();
            // Each Sentence annotation is echoed to standard output before its line is built.
            System.out.println(s);
            listSents.add(listSentence(s, all));
        }	
        return listSents;
    }

    // Print a list of sentences, one sentence on each line.
    public void printSentences(ArrayList<String> sents) {
        for (String s : sents) {
            System.out.println(s);
        }
    }

    public Document getDocument() {
        return document;
    }

    public String listSentence(Annotation sentence, AnnotationSet all) {
        String result = "";
        // Getting the interesting annotations from one sentence. 
        TreeSet<String> types = new TreeSet<String>();
        // Copying into a TreeSet drops duplicate type names before the set is used as a type
        // filter.
        for (String s : annTypes) {
            types.add(s);
        }
        Long begS = sentence.getStartNode().getOffset();
        Long endS = sentence.getEndNode().getOffset();

        // Narrowed first to the sentence's offset range and then to the wanted types.
        AnnotationSet aux = all.get(begS, endS);
        aux = aux.get(types);
        ArrayList<Annotation> list = new ArrayList<Annotation>(aux);
        Collections.sort(list, Utils.offsetSizeComparator);
        // For each annotation not contained in the previous one, appending one of
        // its features (depending on its type: the word feature or the "type")
        Long preStart = null;
        Long preEnd = null;
        for (Annotation w : list) {
            Long start = w.getStartNode().getOffset();
            Long end = w.getEndNode().getOffset();
            // The sort orders by start and, at an equal start, puts longer annotations first, so
            // an annotation is skipped when it ends at or before the last written one. With [0,5],
            // [0,3] and [6,9], the first and third are written and [0,3] is skipped.
            if (preStart == null || preEnd == null || start.compareTo(preStart) < 0 || end.compareTo(preEnd) > 0) {
                preStart = start;
                preEnd = end;
                FeatureMap fm = w.getFeatures();
                // The token type prints the configured word feature and any other type prints its
                // "type" feature; a missing feature is appended as "null". Each part gets a
                // leading space, and a sentence with nothing written gives "".
                if (w.getType().equals(getTheToken())) {
                    result += " " + fm.get(getTheWord());
                } else {
                    result += " " + fm.get("type");
                }
            }
        }
        return result;
    }

    public void loadDocument(String location) {
        document = null;
        try {
            URL docURL = new URL(location);
            FeatureMap docfm = Factory.newFeatureMap();
            docfm.put("sourceUrl", docURL);
            docfm.put("encoding", "UTF-8");
            // On a failure the error is only printed and the field stays null.
            document = (Document) Factory.createResource("gate.corpora.DocumentImpl", docfm);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        }
    }
}
