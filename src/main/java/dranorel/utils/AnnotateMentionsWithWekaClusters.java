/*
 * Adds cluster labels to mention annotations from a comma-separated table. init reads the table at
 * tableLoc into doc_mention, keyed by document id and mention id, so tableLoc must be set before
 * init. execute then passes each corpus document to annotateWithCluster. That method looks up
 * every mention of the chosen type, sets its "cluster" feature and adds a "Cluster" annotation
 * over the same span.
 */
package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.util.InvalidOffsetException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Annotates the mentions of each document with the cluster read from a
 * comma-separated table of document id, mention id and cluster.
 */
public class AnnotateMentionsWithWekaClusters extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    Document document;
    Corpus corpus;
    String inAnnSet, annType;
    /**
     * Name of the document feature that holds the id used as the first half of each table key.
     */
    public String docId;
    public URL tableLoc;
    /**
     * Maps "docId#mentionId" keys to the raw cluster value read from the table.
     */
    Hashtable doc_mention;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document d) {
        this.document = d;
    }

    public Corpus getCorpus() {
        return corpus;
    }

    public void setCorpus(Corpus c) {
        this.corpus = c;
    }

    public String getInAnnSet() {
        return inAnnSet;
    }

    public void setInAnnSet(String as) {
        this.inAnnSet = as;
    }

    public String getAnnType() {
        return annType;
    }

    public void setAnnType(String at) {
        this.annType = at;
    }

    public String getDocId() {
        return this.docId;
    }

    public void setDocId(String id) {
        this.docId = id;
    }

    public URL getTableLoc() {
        return this.tableLoc;
    }

    public void setTableLoc(URL loc) {
        this.tableLoc = loc;
    }

    public Resource init() {
        BufferedReader in = null;
        try {
            doc_mention = new Hashtable();
            in = new BufferedReader(new FileReader(getTableLoc().getPath()));
            String line;
            String key;
            while ((line = in.readLine()) != null) {
                // Each line needs at least three fields: document id, mention id and cluster.
                // Further fields are ignored, StringTokenizer skips empty fields, and a repeated
                // key keeps the later line's value. The line "d1,42,cluster3" stores key "d1#42"
                // with value "cluster3".
                StringTokenizer tokenizer = new StringTokenizer(line, ",");
                key = tokenizer.nextToken() + "#" + tokenizer.nextToken();
                String value = tokenizer.nextToken();
                doc_mention.put(key, value);
            }
            in.close();
        } catch (IOException ex) {
            Logger.getLogger(AnnotateMentionsWithWekaClusters.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }

    /**
     * Builds a fresh table, so a changed tableLoc or an edited file is picked up.
     */
    public Resource reinit() {
        init();
        return this;
    }

    public void execute() {

        // Works over the whole corpus field, not over the document field.
        Iterator ite = corpus.iterator();
        while (ite.hasNext()) {
            Document doc = (Document) ite.next();
            annotateWithCluster(doc);
        }
    }

    public void annotateWithCluster(Document doc) {
        FeatureMap docfm = doc.getFeatures();
        String doc_id = (String) docfm.get(getDocId());
        AnnotationSet all;
        // An empty set name selects the default annotation set.
        if (getInAnnSet().equals("")) {
            all = doc.getAnnotations();
        } else {
            all = doc.getAnnotations(getInAnnSet());
        }
        // Go through all mentions.
        AnnotationSet mentions = all.get(getAnnType());

        Iterator ite = mentions.iterator();
        while (ite.hasNext()) {
            try {
                Annotation mention = (Annotation) ite.next();
                Long start = mention.getStartNode().getOffset();
                Long end = mention.getEndNode().getOffset();
                FeatureMap fm = mention.getFeatures();
                // Query the table with the doc_id,mention_id key
                // and get back the cluster
                Integer mention_id = mention.getId();
                // The key uses the annotation's own GATE id, so the table's mention ids must be
                // these annotation ids.
                String key = doc_id + "#" + mention_id.toString();
                String clusterid = (String) doc_mention.get(key);
                // A mention missing from the table gets no cluster.
                if (clusterid == null) {
                    continue;
                }
                // The number after the "cluster" prefix is kept: "cluster3" gives "3", and
                // "cluster13" gives "13".
                clusterid = clusterid.substring("cluster".length());
                FeatureMap cluster_fm = Factory.newFeatureMap();
                cluster_fm.put("c", "c_"+clusterid);
                // The Cluster annotation goes into the same set the mentions came from, and for
                // cluster 3 it carries c = "c_3".
                all.add(start, end, "Cluster", cluster_fm);
                fm.put("cluster",clusterid);
            } catch (InvalidOffsetException ex) {
                Logger.getLogger(AnnotateMentionsWithWekaClusters.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
