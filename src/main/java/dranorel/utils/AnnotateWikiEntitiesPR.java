/*
 * Tags each annotation of one type with a "wiki" feature of "yes" or "no". execute reads the
 * lexical form from a chosen feature. Only forms with an uppercase letter are checked through
 * CheckWikiURL against a Spanish Wikipedia page address, and every other form gets "no". init must
 * run first because it creates the wikitargets cache, which then lasts across every execute call
 * and document. main runs this over a directory and writes each result as XML.
 */
package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Marks each ngram annotation with a "wiki" feature telling whether a
 * Wikipedia page exists for its lexical form.
 */
public class AnnotateWikiEntitiesPR extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    Document document;
    public String annSetName, annType, feature;
    /**
     * Caches the result for each search term, so a term is checked at most once for the life of
     * the instance.
     */
    public Hashtable<String, Boolean> wikitargets;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document d) {
        this.document = d;
    }

    public String getAnnSetName() {
        return annSetName;
    }

    public void setAnnSetName(String asn) {
        annSetName = asn;
    }

    public String getAnnType() {
        return annType;
    }

    public void setAnnType(String at) {
        annType = at;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String f) {
        feature = f;
    }

    public Resource init() {
        wikitargets = new Hashtable<String, Boolean>();
        return this;
    }

    public void execute() {
        Document doc = getDocument();
        System.out.println(doc.getName());
        // Load the annotations in the source set (entities)
        AnnotationSet all;
        String asname = getAnnSetName();
        if (asname.equals("")) {
            all = doc.getAnnotations();
        } else {
            all = doc.getAnnotations(asname);
        }
        AnnotationSet ngrams = all.get(getAnnType());
        if (ngrams.isEmpty()) {
            System.out.println("NO " + getAnnType());
        }
        Iterator ite = ngrams.iterator();
        while (ite.hasNext()) {
            // For each ngram
            Annotation ann = (Annotation) ite.next();
            FeatureMap fm = ann.getFeatures();
            // Get the lexical form
            String string = (String) fm.get(getFeature());
            // Only forms containing uppercase characters are looked up;
            // results are cached in wikitargets.
            if (!string.toLowerCase().equals(string)) {
                // Spaces become underscores to form the page name, so "Real Madrid" becomes
                // "Real_Madrid".
                String search_term = string.replaceAll(" ", "_");
                if (wikitargets.containsKey(search_term)) {
                    if (wikitargets.get(search_term)) {
                        fm.put("wiki", "yes");
                    } else {
                        fm.put("wiki", "no");
                    }
                } else {
                    System.out.println(search_term);
                    // Only cache misses reach this check, and both outcomes are stored, so a later
                    // "Real Madrid" in any document reuses the answer.
                    if (CheckWikiURL.exists("http://es.wikipedia.org/wiki/" + search_term)) {
                        fm.put("wiki", "yes");
                        wikitargets.put(search_term, true);
                    } else {
                        fm.put("wiki", "no");
                        wikitargets.put(search_term, false);
                    }
                }
            } else {
                fm.put("wiki", "no");

            }

        }
    }

    public static void main(String[] args) {
        String docLoc = args[0];
        File docDir = new File(docLoc);
        File[] files = docDir.listFiles();
        String outDir = args[1];
        File outDirCheck = new File(outDir);
        // mkdir creates only the last directory level, so the parent of the output directory must
        // already exist.
        if (!outDirCheck.exists()) {
            outDirCheck.mkdir();
        }
        FileOutputStream fileOut = null;
        OutputStreamWriter out = null;
        try {
            Gate.init();
            AnnotateWikiEntitiesPR annotator = new AnnotateWikiEntitiesPR();
            annotator.setAnnSetName("Ngrams");
            annotator.setAnnType("ngramSEQ");
            annotator.setFeature("string");
            // One annotator and one cache serve every file in the directory.
            annotator.init();
            for (int f = 0; f < files.length; f++) {
                System.out.println(files[f].getAbsolutePath());
                Document doc = Factory.newDocument(new URL("file:///" + files[f].getAbsolutePath()), "ISO-8859-1");
                annotator.setDocument(doc);
                annotator.execute();
                String fname = doc.getName();
                // The name is cut at ".xml", so the output keeps the input's base name. A name
                // without ".xml" makes substring throw, and the catch below then ends the whole
                // run.
                fname = fname.substring(0, fname.indexOf(".xml"));
                fileOut = new FileOutputStream(new File(outDir, fname + ".xml"));
                out = new OutputStreamWriter(fileOut, "ISO-8859-1");
                out.write(doc.toXml());
                out.flush();
                out.close();
                // Each document is deleted after it is written, which frees it before the next
                // file is loaded.
                Factory.deleteResource(doc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
