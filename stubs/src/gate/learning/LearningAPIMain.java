/*
 * STAND-IN for GATE's Learning plugin (gate.learning.LearningAPIMain), which no registry serves
 * here. It is a plain nearest-instance learner with only what dranorel's Learning and
 * ClassifLearning use, not the plugin's SVM learning.
 *
 * The config file (configFileURL) is read in the GATE Learning format: DATASET/INSTANCE-TYPE and
 * the ATTRIBUTEs (TYPE, FEATURE; the one holding <CLASS/> gives the label).
 * TRAINING: each instance annotation of each document (default set) is stored with its attribute
 * values and its label; when the corpus has run they are saved under savedFiles/ beside the config.
 * APPLICATION: the stored instance sharing most attribute values with an instance decides; when
 * it has a label, a class-TYPE annotation is added over the instance with the class feature set to
 * that label and "prob" the Float share of attribute values in common.
 */
package gate.learning;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Controller;
import gate.Factory;
import gate.FeatureMap;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ControllerAwarePR;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.util.InvalidOffsetException;
import gate.util.OffsetComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LearningAPIMain extends AbstractLanguageAnalyser implements ControllerAwarePR {

    URL configFileURL;
    String learningMode;

    String instanceType;
    List<String> attributeTypes, attributeFeatures;
    String classType, classFeature;

    /** Stored instances: their attribute values and their labels (null for none). */
    ArrayList<String[]> values;
    ArrayList<String> labels;

    public URL getConfigFileURL() {
        return configFileURL;
    }

    public void setConfigFileURL(URL url) {
        configFileURL = url;
    }

    public String getLearningMode() {
        return learningMode;
    }

    public void setLearningMode(String mode) {
        learningMode = mode;
    }

    /** The callers' URLs hold backslashes and "file:////", which URI parsing rejects. */
    File savedFile() {
        File config = new File(configFileURL.getPath());
        return new File(new File(config.getParentFile(), "savedFiles"), "instances.ser");
    }

    /** Reads the config, then the stored instances when a training run has saved them. */
    @SuppressWarnings("unchecked")
    public Resource init() throws ResourceInstantiationException {
        attributeTypes = new ArrayList<String>();
        attributeFeatures = new ArrayList<String>();
        values = new ArrayList<String[]>();
        labels = new ArrayList<String>();
        try {
            org.w3c.dom.Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(configFileURL.getPath()));
            instanceType = text(config.getDocumentElement(), "INSTANCE-TYPE");
            NodeList attributes = config.getElementsByTagName("ATTRIBUTE");
            for (int a = 0; a < attributes.getLength(); a++) {
                Element attribute = (Element) attributes.item(a);
                if (attribute.getElementsByTagName("CLASS").getLength() > 0) {
                    classType = text(attribute, "TYPE");
                    classFeature = text(attribute, "FEATURE");
                } else {
                    attributeTypes.add(text(attribute, "TYPE"));
                    attributeFeatures.add(text(attribute, "FEATURE"));
                }
            }
            File saved = savedFile();
            if (saved.exists()) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
                values = (ArrayList<String[]>) in.readObject();
                labels = (ArrayList<String>) in.readObject();
                in.close();
            }
        } catch (Exception e) {
            throw new ResourceInstantiationException(e);
        }
        return this;
    }

    static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** The feature of the first annotation of the type over the span that holds it, by offset. */
    static String featureOver(AnnotationSet all, String type, String feature, Annotation span) {
        List<Annotation> over = new ArrayList<Annotation>(all.get(type,
                span.getStartNode().getOffset(), span.getEndNode().getOffset()));
        Collections.sort(over, new OffsetComparator());
        for (Annotation a : over) {
            Object value = a.getFeatures().get(feature);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    public void execute() throws ExecutionException {
        AnnotationSet all = document.getAnnotations();
        List<Annotation> instances = new ArrayList<Annotation>(all.get(instanceType));
        Collections.sort(instances, new OffsetComparator());
        for (Annotation instance : instances) {
            String[] vals = new String[attributeTypes.size()];
            for (int a = 0; a < vals.length; a++) {
                vals[a] = featureOver(all, attributeTypes.get(a), attributeFeatures.get(a), instance);
            }
            if ("TRAINING".equals(learningMode)) {
                values.add(vals);
                labels.add(featureOver(all, classType, classFeature, instance));
            } else {
                apply(all, instance, vals);
            }
        }
    }

    void apply(AnnotationSet all, Annotation instance, String[] vals) throws ExecutionException {
        // An instance sharing no value with any stored one is left alone.
        int best = -1;
        int bestShared = 0;
        for (int i = 0; i < values.size(); i++) {
            int shared = 0;
            for (int a = 0; a < vals.length; a++) {
                if (vals[a] != null && vals[a].equals(values.get(i)[a])) {
                    shared++;
                }
            }
            if (shared > bestShared) {
                bestShared = shared;
                best = i;
            }
        }
        if (best >= 0 && labels.get(best) != null) {
            FeatureMap fm = Factory.newFeatureMap();
            fm.put(classFeature, labels.get(best));
            fm.put("prob", new Float((float) bestShared / vals.length));
            try {
                all.add(instance.getStartNode().getOffset(), instance.getEndNode().getOffset(), classType, fm);
            } catch (InvalidOffsetException e) {
                throw new ExecutionException(e);
            }
        }
    }

    public void controllerExecutionStarted(Controller c) {
        if ("TRAINING".equals(learningMode)) {
            values = new ArrayList<String[]>();
            labels = new ArrayList<String>();
        }
    }

    public void controllerExecutionFinished(Controller c) throws ExecutionException {
        if ("TRAINING".equals(learningMode)) {
            try {
                File saved = savedFile();
                saved.getParentFile().mkdirs();
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved));
                out.writeObject(values);
                out.writeObject(labels);
                out.close();
            } catch (IOException e) {
                throw new ExecutionException(e);
            }
        }
    }

    public void controllerExecutionAborted(Controller c, Throwable t) {
    }
}
