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

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class NEBaselinePR extends AbstractLanguageAnalyser implements ProcessingResource, Serializable {

    Document document;
    Corpus corpus;
    String inAnnSet;
    String annType;
    String type;
    public TreeSet NEset;
    public Hashtable NEtable;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document d) {
        document = d;
    }

    public Corpus getCorpus() {
        return corpus;
    }

    public void setCorpus(Corpus c) {
        corpus = c;
    }

    public String getInAnnSet() {
        return inAnnSet;
    }

    public void setInAnnSet(String as) {
        inAnnSet = as;
    }

    public String getAnnType() {
        return annType;
    }

    public void setAnnType(String at) {
        annType = at;
    }

    public String getType() {
        return type;
    }

    public void setType(String t) {
        type = t;
    }

    @Override
    public void reInit() {
        this.init();
    }

    @Override
    public Resource init() {

        //create clusters based on named entities only
        NEset = new TreeSet();
        NEtable = new Hashtable();
        return this;
    }

    @Override
    public void execute() {

        //pass 1: identify NE types in corpus
        Iterator ite = corpus.iterator();
        while (ite.hasNext()) {
            Document doc = (Document) ite.next();
            identifyNEs(doc);
        }

        //create hash-based representation of NE list
        this.createNElist();

        //pass 2: annotation with clusters
        ite = corpus.iterator();
        while (ite.hasNext()) {
            Document doc = (Document) ite.next();
            annotateWithCluster(doc);
        }


    }

    public void createNElist() {
        NEtable = new Hashtable();
        Iterator ite = NEset.iterator();
        int count = 1;
        while (ite.hasNext()) {
            String neType = (String) ite.next();
            NEtable.put(neType, count + "");
            count++;
        }

    }

    public void identifyNEs(Document doc) {
        //get relevant annotation set
        String asName = this.getInAnnSet();
        AnnotationSet all;
        if (asName.equals("")) {
            all = doc.getAnnotations();
        } else {
            all = doc.getAnnotations(asName);
        }

        //retrieve named entities
        AnnotationSet nes = all.get(this.getAnnType());
        Iterator ite = nes.iterator();
        while (ite.hasNext()) {
            Annotation ann = (Annotation) ite.next();
            FeatureMap annfm = ann.getFeatures();
            String neType = (String) annfm.get(this.getType());

            //add entity to the list of named entity types
            NEset.add(neType);
        }

    }

    public void annotateWithCluster(Document doc) {
        //get relevant annotation set
        String asName = this.getInAnnSet();
        AnnotationSet all;
        if (asName.equals("")) {
            all = doc.getAnnotations();
        } else {
            all = doc.getAnnotations(asName);
        }

        //retrieve named entities
        AnnotationSet nes = all.get(this.getAnnType());
        Iterator ite = nes.iterator();
        while (ite.hasNext()) {
            Annotation ann = (Annotation) ite.next();

            Long start = ann.getStartNode().getOffset();
            Long end = ann.getEndNode().getOffset();

            FeatureMap annfm = ann.getFeatures();
            String neType = (String) annfm.get(this.getType());

            //cluster identifier for this entity type
            FeatureMap clustfm = Factory.newFeatureMap();
            clustfm.put("c", "c_" + NEtable.get(neType));
            //add annotation
            try {
                all.add(start, end, "Cluster", clustfm);
            } catch (InvalidOffsetException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
