package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ResourceInstantiationException;
import gate.util.InvalidOffsetException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Map cluster identifiers in an open domain IE system into a fixed set of
 * concepts
 */
public class MapClusterToConcept extends AbstractLanguageAnalyser implements ProcessingResource, Serializable {

    Document document;
    public String annSetName;
    public String annType;
    public String type;
    public URL table;
    public String outSetName;
    public String goldSetName;
    public String goldOut;
    Hashtable mapping;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document d) {
        document = d;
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

    public String getType() {
        return type;
    }

    public void setType(String t) {
        type = t;
    }

    public URL getTable() {
        return table;
    }

    public void setTable(URL t) {
        table = t;
    }

    public String getOutSetName() {
        return outSetName;
    }

    public void setOutSetName(String asn) {
        outSetName = asn;
    }

    public String getGoldSetName() {
        return goldSetName;
    }

    public void setGoldSetName(String asn) {
        goldSetName = asn;
    }

    public String getGoldOut() {
        return goldOut;
    }

    public void setGoldOut(String asn) {
        goldOut = asn;
    }

    @Override
    public Resource init() throws ResourceInstantiationException {
        mapping = new Hashtable();
        try {
            String line;
            BufferedReader in = new BufferedReader(new FileReader(table.getPath()));
            while ((line = in.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                String cluster = tokenizer.nextToken();
                String concept = tokenizer.nextToken();
                mapping.put(cluster, concept);
                System.out.println(cluster);
                System.out.println(concept);
            }
            in.close();
        } catch (IOException ex) {
            Logger.getLogger(MapClusterToConcept.class.getName()).log(Level.SEVERE, null, ex);
            throw new ResourceInstantiationException(ex);
        }
        return (this);
    }

    public void execute() {
        Document doc = this.getDocument();
        AnnotationSet all;
        if (this.getAnnSetName().equals("")) {
            all = doc.getAnnotations();
        } else {
            all = doc.getAnnotations(this.getAnnSetName());
        }
        AnnotationSet outAS;
        if (this.getOutSetName().equals("")) {
            outAS = doc.getAnnotations();
        } else {
            outAS = doc.getAnnotations(this.getOutSetName());
        }

        //get clusters
        AnnotationSet clusters = all.get(this.getAnnType());
        Iterator ite = clusters.iterator();
        Annotation cluster;
        while (ite.hasNext()) {
            cluster = (Annotation) ite.next();
            Long start = cluster.getStartNode().getOffset();
            Long end = cluster.getEndNode().getOffset();
            FeatureMap fm = cluster.getFeatures();
            String type = (String) fm.get(this.getType());
            if (mapping.containsKey(type)) {
                try {
                    String entity = (String) mapping.get(type);
                    //write annotation for this mention
                    FeatureMap fm_mention = Factory.newFeatureMap();
                    fm_mention.put("type", entity);
                    outAS.add(start, end, "Mention", fm_mention);
                } catch (InvalidOffsetException ex) {
                    Logger.getLogger(MapClusterToConcept.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                System.out.println(type + " not found");
            }
        }

        //add gold annotations, once for each concept
        Enumeration enu = Collections.enumeration(new TreeSet(mapping.values()));
        AnnotationSet gold = doc.getAnnotations(this.getGoldSetName());
        AnnotationSet copyGold = doc.getAnnotations(this.getGoldOut());
        while (enu.hasMoreElements()) {
            String annType = (String) enu.nextElement();
            AnnotationSet aux = gold.get(annType);
            copyGold.addAll(aux);
        }
    }
}
