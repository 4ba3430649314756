/*
 * Runs an iterative self-training loop over GATE documents, starting from one seed mention.
 * Documents are loaded into an evaluate corpus, and one mention annotation in a chosen document is
 * copied as a Target annotation. A Learning API processing resource is then trained on the train
 * corpus and applied to evaluate, which writes Targets carrying a "prob" feature. The document
 * whose best Target prob beats probThr moves to train, and the next round begins. One instance
 * keeps all state across calls: the three corpora, two single-PR controllers, the annotation set
 * and type names, the per-round config paths and the set of seeded mention types. Calls must
 * follow the order that process and process_bis use: init, loadCorpus, the config setup and
 * controller creation, then one config copy and a new pair of PRs for each round.
 */
package dranorel;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialAnalyserController;
import gate.util.GateException;
import gate.util.OffsetComparator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

/**
 * All fields are instance state shared by every method, so one object drives one run; process and
 * process_bis each build their own instance.
 */
public class Learning {

    
    /**
     * Holds the "type" feature values of mentions seeded by pickMention(Document), pickMentionAnn
     * and pickNextMentionAnn. The TreeSet keeps them sorted and without duplicates, and entries
     * are only ever added until initMentionSet replaces the set.
     */
    TreeSet<String> mentionSet;
    /**
     * Unseeded, so pickDocumentRandom and pickMention(Document, String) choose differently on each
     * run.
     */
    Random rand;
    
    
    public  boolean learntMention (String mention) {
        return mentionSet.contains(mention);
    }
    
    public void addLearntMention (String mention) {
        mentionSet.add(mention);
    }
    
    /**
     * The constructor calls this, so mentionSet is never null after construction; calling it again
     * discards all recorded types.
     */
    public void initMentionSet () {
        mentionSet = new TreeSet();
    }
    
    public void listLearntMentions () {
        Iterator ite = mentionSet.iterator();
        while (ite.hasNext()) {
            System.out.println(ite.next());
        }
    }
    
    /**
     * Every method reads annotations from this set. The empty string selects the document's
     * default set through getAnnotations() instead of a named set.
     */
    String annSet = "";
    
    /**
     * Annotation type of the candidate mentions. Their "type" feature carries the category that
     * the filters match and that mentionSet records.
     */
    String mentionType = "Mention";
    
    /**
     * pickBestDocument appends one value per call: the best prob it found, or probThr when no
     * Target beat it.
     */
    ArrayList<Float> probs;
    
    /**
     * A Target prob must be strictly greater than this for pickBestDocument to choose its
     * document. It is also concatenated into directory names, so a threshold of 0.0f yields the
     * suffix "_0.0".
     */
    float probThr;
    
    public void listProbs () {
        for (int p=0; p < probs.size(); p++) {
            System.out.println(probs.get(p));
        }
    }
    
    public void setProb (float p) {
        probThr = p;
    }
    
    
    /**
     * Type used for seed annotations and for the labels the application PR writes; their "prob"
     * feature drives document choice.
     */
    String targetType = "Target";
    
    
     /**
      * train holds the documents already used for learning; evaluate holds the rest and is the
      * corpus the application PR labels. Both are created by init.
      */
     public Corpus corpus, train, evaluate;
     
     public File configDir, fileDir;
     
     /**
      * learn runs learningPR in TRAINING mode over train; apply runs applicationPR in APPLICATION
      * mode over evaluate.
      */
     public SerialAnalyserController learn, apply;
     public ProcessingResource learningPR, applicationPR;
     
     /**
      * currentConfig is the numeric suffix of the round's config directory. confDir is the base
      * path without that suffix, iniConfigFile is the template copied each round, and configFile
      * is the file URL of the latest copy.
      */
     int currentConfig;
     String confDir, configFile, iniConfigFile;
     
     public void setFileDir(String fd) {
         fileDir = new File(fd);
     }
     
    /**
     * If creation fails the exception is printed and learn keeps its previous value, which is null
     * on the first call.
     */
    public void createLearn () {
        try {
            learn = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        }
    }
    
    public void createApply () {
        try {
            apply = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Requires createLearn and init first, otherwise learn or train is null.
     */
    public void setLearnCorpus () {
        learn.setCorpus(train);
    }
    
    public void setApplyCorpus () {
        apply.setCorpus(evaluate);
    }
    
    /**
     * The checked Exception is passed up; learningCicle catches and prints it so the round
     * continues.
     */
    public void executeLearn () throws Exception {
        learn.execute();
    }
    
    public void executeApply () throws Exception {
        apply.execute();
    }
    
    
    
    /**
     * Removing index 0 before adding keeps the controller at one PR. Each round's new PR then
     * replaces the previous one instead of running after it, and the previous one is deleted.
     */
    public void setLearner () {
        if (!learn.getPRs().isEmpty()) {
            Factory.deleteResource(learn.remove(0));
        }
        learn.add(learningPR);
    }
    
    /**
     * Same replacement as setLearner, but for the apply controller, so reInit and execute act on
     * the PR built this round.
     */
    public void setApplication () {
        if (!apply.getPRs().isEmpty()) {
            Factory.deleteResource(apply.remove(0));
        }
        apply.add(applicationPR);
    }
    
    
    
    public void setLearningPR (String learn_config) {
         try {
             FeatureMap learning_fm = Factory.newFeatureMap();
             learning_fm.put("configFileURL", new URL(learn_config));
             learningPR = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", learning_fm);
             learningPR.setParameterValue("learningMode", "TRAINING");
         } catch (ResourceInstantiationException ex) {
             ex.printStackTrace();
         } catch (MalformedURLException ex) {
             ex.printStackTrace();
         }
    }
    
    
    public void deleteApplicationPR () {
        Factory.deleteResource(applicationPR);
    }
    
    public void deleteLearningPR () {
        Factory.deleteResource(learningPR);
    }
    
    /**
     * learningCicle calls this after each training run and before apply executes, so the
     * application PR is re-initialised from its config every time.
     */
    public void reinitApplication () throws ResourceInstantiationException {
        applicationPR.reInit();
    }
    
    /**
     * Built from the same config URL as the learning PR each round; only learningMode differs.
     */
    public void setApplicationPR (String learn_config) {
        try {
            FeatureMap learning_fm = Factory.newFeatureMap();
            learning_fm.put("configFileURL", new URL(learn_config));
            applicationPR = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", learning_fm);
            applicationPR.setParameterValue("learningMode", "APPLICATION");   
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

     public void setCorpus (Corpus c) {
         corpus = c;
     }
     
     /**
      * Adds one document per entry of fileDir, directories included, in the order listFiles
      * returns them. If fileDir is not a directory, listFiles returns null and the loop throws
      * NullPointerException. A file that fails to load is printed and skipped.
      */
     public void loadCorpus (Corpus c) {
         System.out.println(fileDir.getAbsoluteFile());
         File[] files = fileDir.listFiles();
         for(int f=0; f < files.length; f++) {
            String fname = files[f].getAbsolutePath();
            System.out.println(fname);
            try {
                Document doc = Factory.newDocument(new URL("file:///" + fname) );
                c.add(doc);
            } catch (ResourceInstantiationException ex) {
                ex.printStackTrace();
            } catch (MalformedURLException murle) {
                murle.printStackTrace();
            }
         }
     }
     
     
     public void listCorpus (Corpus c) {
         Iterator ite = c.iterator();
         while (ite.hasNext()) {
             Document doc = (Document) ite.next();
             System.out.println(doc.getName());
         }
     }
     
     
     /**
      * Calls Corpus.unloadDocument on each member; unlike unloadOne, it never calls remove on the
      * corpus.
      */
     public void unloadAll (Corpus c) {
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            Object d = iterator.next();
            c.unloadDocument((Document) d);
        }
     }
     
     /**
      * Removes the document from this corpus only; the Document resource stays alive, so
      * learningCicle can add it to train next.
      */
     public void unloadOne (Corpus c, Document d) {
         c.remove(d);
     }
     
     public void addDocument (Corpus c, Document d) {
         c.add(d);
     }
     
     public void unloadAllCorpus () {
         unloadAll(corpus);
     }
     
     public void unloadOneCorpus (Document d) {
         unloadOne(corpus, d);
     }
     
     public void unloadAllTrain () {
         unloadAll(train);
     }
     
     public void unloadOneTrain (Document d) {
         unloadOne(train, d);
     }
     
     public void unloadAllEvaluate () {
         unloadAll(evaluate);
     }
     
     public void unloadOneEvaluate (Document d) {
         unloadOne(evaluate, d);
     }
     
     public void setTrain (Corpus t) {
         train = t;
     }
     
     public void setEvaluate (Corpus e) {
         evaluate = e;
     }
     
     
     public Learning () {
         rand = new Random();
         probs = new ArrayList();
         initMentionSet();
     }
     
     
     public void init (String learningURL) {
         try {
            Gate.init();
            Gate.getCreoleRegister().registerDirectories(new URL(learningURL));
            corpus = Factory.newCorpus("Corpus");
            train = Factory.newCorpus("Train");
            evaluate = Factory.newCorpus("Evaluate");
         } catch (GateException ge) {
            ge.printStackTrace();
         } catch (MalformedURLException murle) {
            murle.printStackTrace();
         }
     }
     
     /**
      * Moves every train document into evaluate. Passing train to its own removeAll then empties
      * it, so each round starts with all documents in evaluate.
      */
     public void trainEvaluateCorpus () {
         Iterator ite = train.iterator();
         while (ite.hasNext()) {
             Document d = (Document) ite.next();
             System.out.println(d.getName());
             evaluate.add(d);
         }
         train.removeAll(train);
     }
     
     /**
      * Same steps as trainEvaluateCorpus; the process loops call this when a round is discarded.
      */
     public void addEvaluate () {
         Iterator ite = train.iterator();
         while (ite.hasNext()) {
             Document d = (Document) ite.next();
             System.out.println(d.getName());
             evaluate.add(d);
         }
         train.removeAll(train);
     }
     
     
     public void loadCorpus (){
     }
     
     
     /**
      * Returns the first document in corpus iteration order, or null for an empty corpus.
      */
     public Document pickDocument (Corpus c) {
         Document doc = null;
         Iterator<Document> ite = c.iterator();
         if (ite.hasNext()) {
            doc = ite.next();
         }
         return doc;
     }
     
     /**
      * Uniform pick from a copy of the corpus. An empty corpus makes nextInt(0) throw
      * IllegalArgumentException.
      */
     public Document pickDocumentRandom (Corpus c) {
         ArrayList list = new ArrayList(c);
         int next = rand.nextInt(list.size());
         
         return (Document)list.get(next);
     }
     
     /**
      * Picks the document with the fewest mentions of mentionType; a document with no mentions is
      * chosen only when no document has any. Ties keep the earlier one. An empty corpus gives null.
      */
     public Document pickDocWithLessMentions (Corpus c) {
         Document doc = null;
         if (c.size() > 0) {
             ArrayList list = new ArrayList(c);
             doc = (Document)list.get(0);
             AnnotationSet all;
             if (annSet.equals("")) {
                 all = doc.getAnnotations();
             }
             else {
                 all = doc.getAnnotations(annSet);
             }
             AnnotationSet mentions = all.get(mentionType);
             int min = mentions.size();
             int bestdoc = 0;
             for (int i=1; i < list.size(); i++) {
                 doc = (Document)list.get(i);
                 if (annSet.equals("")) {
                    all = doc.getAnnotations();
                 }
                 else {
                    all = doc.getAnnotations(annSet);
                 }
                 mentions = all.get(mentionType);
                 int len = mentions.size();
                 // A zero count is never taken, and a zero minimum is replaced by the first
                 // non-zero count. For counts [0, 3, 1]: the start is min 0 at index 0; index 1
                 // gives len 3, which replaces min 0, so min is 3 at index 1; index 2 gives len 1
                 // < 3, so index 2 is returned.
                 if ((len < min || min == 0) && (len != 0) ){
                     min = len;
                     bestdoc = i;
                 }
             }
             return (Document) list.get(bestdoc);
         }
         return doc;
     }
     
     /**
      * Returns the first document with the largest mentionType count; the strict > keeps earlier
      * ties, so counts [2, 5, 5] give index 1. An empty corpus gives null.
      */
     public Document pickDocWithMoreMentions (Corpus c) {
         Document doc = null;
         if (c.size() > 0) {
             ArrayList list = new ArrayList(c);
             doc = (Document)list.get(0);
             AnnotationSet all;
             if (annSet.equals("")) {
                 all = doc.getAnnotations();
             }
             else {
                 all = doc.getAnnotations(annSet);
             }
             AnnotationSet mentions = all.get(mentionType);
             int max = mentions.size();
             int bestdoc = 0;
             for (int i=1; i < list.size(); i++) {
                 doc = (Document)list.get(i);
                 if (annSet.equals("")) {
                    all = doc.getAnnotations();
                 }
                 else {
                    all = doc.getAnnotations(annSet);
                 }
                 mentions = all.get(mentionType);
                 int len = mentions.size();
                 if ((len > max) ){
                     max = len;
                     bestdoc = i;
                 }
             }
             return (Document) list.get(bestdoc);
         }
         return doc;
     }
     
     
     
     /**
      * Picks the document with the shortest DocumentContent size, keeping the earlier one on ties.
      * An empty corpus throws IndexOutOfBoundsException at list.get(0).
      */
     public Document pickDocumentByLength (Corpus c) {
         Document doc = null;
         ArrayList list = new ArrayList(c);
         doc = (Document)list.get(0);
         long min = doc.getContent().size();
         int bestdoc = 0;
         for (int i=1; i < list.size(); i++) {
             doc = (Document)list.get(i);
             long len = doc.getContent().size();
             if (len < min) {
                 min = len;
                 bestdoc = i;
             }
         }
         return (Document) list.get(bestdoc);
     }
     
     /**
      * Longest-content counterpart of pickDocumentByLength, with the same tie and empty-corpus
      * behaviour.
      */
     public Document pickDocumentByMaxLength (Corpus c) {
         Document doc = null;
         ArrayList list = new ArrayList(c);
         doc = (Document)list.get(0);
         long max = doc.getContent().size();
         int bestdoc = 0;
         for (int i=1; i < list.size(); i++) {
             doc = (Document)list.get(i);
             long len = doc.getContent().size();
             if (len > max) {
                 max = len;
                 bestdoc = i;
             }
         }
         return (Document) list.get(bestdoc);
     }
     
     /**
      * Shuffles a copy of the corpus and returns the first document holding a mention whose "type"
      * feature equals type. If no document matches, the last document examined is returned rather
      * than null; only an empty corpus gives null.
      */
     public Document pickDocumentWithMention (Corpus c, String type) {
         Document doc = null;
         ArrayList list = new ArrayList(c);
         Collections.shuffle(list);
         boolean found = false;
         for (int d=0; (d < list.size()) && (!found) ; d++) {
             doc = (Document) list.get(d);
             AnnotationSet all;
             if (!annSet.equals("")) {
                 all = doc.getAnnotations(annSet);
             }
             else {
                all = doc.getAnnotations();
             }
             AnnotationSet mentions = all.get(mentionType);
             FeatureMap filter = Factory.newFeatureMap();
             filter.put("type", type);
             // Keeps only mentions whose features include type equal to the argument.
             mentions = mentions.get(mentionType, filter);
             if (!mentions.isEmpty()) {
                 found = true;
             }
         }
         return doc;
     }
     
     /**
      * Starting bestProb at probThr means a document wins only if its highest Target prob strictly
      * exceeds the threshold, and ties keep the earlier document. With threshold 0.0 and best
      * probs A 0.4, B 0.7, C 0.7, B is returned and 0.7 is logged to probs. If every prob is at or
      * below the threshold, the result is null.
      */
     public Document pickBestDocument (Corpus c) {
         Document bestDoc = null;
         Iterator iteDoc = c.iterator();
         float bestProb = probThr;
         while (iteDoc.hasNext()) {
           Document doc = (Document)iteDoc.next();
           float prob = bestProb(doc);
           if( prob > bestProb) {
               bestProb = prob;
               bestDoc = doc;
           }
        }
        System.out.println("BEST PROBABILITY " + bestProb);
        probs.add(new Float(bestProb));
        return bestDoc;
     }
     
     /**
      * Deletes every Target in each document's chosen set, including seeds and PR output alike.
      */
     public void removeTargets (Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            all.removeAll(targets);
        }
     }
     
     /**
      * Keeps the Targets but drops their "prob" feature, so probabilities from one round are not
      * carried into the next.
      */
     public void removeTargetProb (Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            
            ArrayList<Annotation> list = new ArrayList(targets);
            
            for (int t=0; t < list.size(); t++) {
                Annotation target = list.get(t);
                FeatureMap targetfm = target.getFeatures();
                targetfm.remove("prob");
            }
        }
     }
     
     
     /**
      * Returns the highest Target prob, or 0 when the document has no Targets; negative probs
      * therefore also give 0. Each Target must carry a Float "prob": a missing feature throws
      * NullPointerException on unboxing, and another value type throws ClassCastException. For
      * example, probs 0.2 and 0.9 give 0.9.
      */
     public float bestProb (Document d) {
       float max_prob = 0;
       AnnotationSet all;
       if (!annSet.equals("")) {
           all = d.getAnnotations(annSet);
       }
       else {
           all = d.getAnnotations();
       }
       AnnotationSet targets = all.get(targetType);
       
       ArrayList<Annotation> list = new ArrayList(targets);
       
       for (int t=0; t < list.size(); t++) {
           Annotation target = list.get(t);
           FeatureMap targetfm = target.getFeatures();
           float prob = (Float) targetfm.get("prob");
           if (prob >= max_prob) {
               max_prob = prob;
           }
       }
       
       return max_prob;
     }
     
     
     /**
      * Chooses uniformly among mentions whose "type" feature equals type and adds a Target with
      * "type" "c1" over the same span. Unlike the other overloads it leaves existing Targets in
      * place and does not record mentionSet. It throws when nothing matches, so it returns only
      * true.
      */
     public boolean pickMention (Document d, String type) throws Exception {
         boolean success = false;
         AnnotationSet all;
         if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
         }
         else {
             all = d.getAnnotations();
         }
         AnnotationSet mentions = all.get(mentionType);
         
         FeatureMap filter = Factory.newFeatureMap();
         filter.put("type", type);
         
         mentions = mentions.get(mentionType, filter);
         System.out.println("MENTIONS " + mentions);
         if (mentions.isEmpty()) {
             throw new Exception("No mentions found!");
         }
         else {
            ArrayList<Annotation> list = new ArrayList(mentions);
            int top = list.size();
            System.out.println("TOP " + top);
            int k = rand.nextInt(top);
            System.out.println("Select annotation " + k);

            Annotation mention = list.get(k);
            System.out.println(mention.getFeatures().get("type"));
            
            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.put("type", "c1");
            
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            
            all.add(start, end, targetType, targetfm);
            success = true;
         }
         return success;
     }
     
     
     /**
      * Clears all Targets in the set first, even when it then returns false. Mentions are ordered
      * by OffsetComparator and the one at index mentionNum is seeded. With three mentions,
      * mentionNum 0 to 2 succeed and mentionNum 3 returns false. mentionSet is not updated here.
      */
     public boolean pickMention (Document d, int mentionNum) throws Exception {
         AnnotationSet all;
         if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
         }
         else {
             all = d.getAnnotations();
         }
         AnnotationSet mentions = all.get(mentionType);
         AnnotationSet targets = all.get(targetType);
         all.removeAll(targets);
         
         if (mentions.isEmpty()) {
             return false;
         }
         else {
            ArrayList<Annotation> list = new ArrayList(mentions);
            if (list.size() <= mentionNum) {
                return false;
            }
            Collections.sort(list, new OffsetComparator());

            Annotation mention = list.get(mentionNum);
            System.out.println(mention.getFeatures().get("type"));
            
            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.put("type", "c1");
            
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            
            all.add(start, end, targetType, targetfm);
            
            return true;
         }
     }
     
     
     
     
     /**
      * Clears existing Targets, then seeds the first mention in the copy's iteration order,
      * without sorting by offset, and records its "type" feature in mentionSet. Returns false when
      * the set has no mentions.
      */
     public boolean pickMention (Document d) throws Exception {
         boolean success = false;
         AnnotationSet all;
         if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
         }
         else {
             all = d.getAnnotations();
         }
         AnnotationSet targets = all.get(targetType);
         all.removeAll(targets);
         
        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);
        if (mentions.isEmpty()) {
            success = false;
        }
        else {
           ArrayList<Annotation> list = new ArrayList(mentions);
           // This local shadows the field: from here on, mentionType means the seed's "type"
           // feature, not the annotation type name.
           String mentionType = null;
           mention = list.get(0);
           mentionType = (String)mention.getFeatures().get("type");
           
           
           System.out.println(mentionType);
           
           FeatureMap targetfm = Factory.newFeatureMap();
           targetfm.put("type", "c1");
           
           Long start = mention.getStartNode().getOffset();
           Long end = mention.getEndNode().getOffset();
           
           all.add(start, end, targetType, targetfm );
           
           addLearntMention(mentionType);
           
           success = true;
        }
        
        return success;
     }
     
     
     
     
     /**
      * Same seeding as pickMention(Document), but returns the chosen mention, or null when there
      * are none.
      */
     public Annotation pickMentionAnn (Document d) throws Exception {
         AnnotationSet all;
         if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
         }
         else {
             all = d.getAnnotations();
         }
         AnnotationSet targets = all.get(targetType);
         all.removeAll(targets);
         
        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);
        if (mentions.isEmpty()) {
            return null;
        }
        else {
           ArrayList<Annotation> list = new ArrayList(mentions);
           String mentionType = null;
           mention = list.get(0);
           mentionType = (String)mention.getFeatures().get("type");
           
           
           System.out.println(mentionType);
           
           FeatureMap targetfm = Factory.newFeatureMap();
           targetfm.put("type", "c1");
           
           Long start = mention.getStartNode().getOffset();
           Long end = mention.getEndNode().getOffset();
           
           all.add(start, end, targetType, targetfm );
           
           addLearntMention(mentionType);
           
        }
        
        return mention;
     }
     
     
     /**
      * Sorting makes the seed the mention with the earliest offset. The mention itself is not
      * removed here, so a second call seeds the same mention again unless the caller deletes it,
      * as learningCicle does through removeMention.
      */
     public Annotation pickNextMentionAnn (Document d) throws Exception {
         AnnotationSet all;
         if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
         }
         else {
             all = d.getAnnotations();
         }
         AnnotationSet targets = all.get(targetType);
         all.removeAll(targets);
         
        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);
        if (mentions.isEmpty()) {
            return null;
        }
        else {
           ArrayList<Annotation> list = new ArrayList(mentions);
           Collections.sort(list, new OffsetComparator());
           String mentionType = null;
           mention = list.get(0);
           mentionType = (String)mention.getFeatures().get("type");
           
           
           System.out.println(mentionType);
           
           FeatureMap targetfm = Factory.newFeatureMap();
           targetfm.put("type", "c1");
           
           Long start = mention.getStartNode().getOffset();
           Long end = mention.getEndNode().getOffset();
           
           all.add(start, end, targetType, targetfm );
           
           addLearntMention(mentionType);
           
        }
        
        return mention;
     }
     
     
     public void instantiateLearner () {
     }
     
     
     
     /**
      * Prints the text each Target covers; offsets are narrowed to int for substring.
      */
     public void showTarget (Document d) {
        System.out.println(d.getName());
        AnnotationSet all;
        if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
        }
        else {
             all = d.getAnnotations();
        }
        
        AnnotationSet targets = all.get(targetType);
        ArrayList<Annotation> list = new ArrayList(targets);
        
        String dc = d.getContent().toString();
        
        for (int t=0; t < list.size(); t++) {
            Annotation target = list.get(t);
            Long start = target.getStartNode().getOffset();
            Long end = target.getEndNode().getOffset();
            System.out.println(dc.substring(start.intValue(),end.intValue()));
        }
        System.out.println(targets);
     }
     
     
     /**
      * Each document adds ";" followed by its own list. Documents with Targets "a" and "b;c" give
      * ";a;b;c", and a document without Targets adds just ";".
      */
     public String listTargets (Corpus c) {
        Iterator ite = c.iterator();
        String targets = "";
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            targets = targets + ";" + listTargets(d);
        }
        return targets;
     }
     
     
     /**
      * Joins the covered texts with ";" and no trailing separator, in the copy's iteration order;
      * a document without Targets gives "".
      */
     public String listTargets (Document d) {
        AnnotationSet all;
        if (!annSet.equals("")) {
             all = d.getAnnotations(annSet);
        }
        else {
             all = d.getAnnotations();
        }
        
        AnnotationSet targets = all.get(targetType);
        ArrayList<Annotation> list = new ArrayList(targets);
        
        String dc = d.getContent().toString();
        
        String outSet = "";
        
        if (list.size() > 0) {
            for (int t=0; t < list.size()-1; t++) {

                Annotation target = list.get(t);
                Long start = target.getStartNode().getOffset();
                Long end = target.getEndNode().getOffset();
                outSet = outSet + dc.substring(start.intValue(),end.intValue()) + ";";
            }
            Annotation target = list.get(list.size()-1);
            Long start = target.getStartNode().getOffset();
            Long end = target.getEndNode().getOffset();
            outSet = outSet + dc.substring(start.intValue(),end.intValue());
            
        }
        
        return outSet;
     }
     
    
     
     
     public void showTargets (Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            System.out.println(d.getName());
            showTarget(d);
        }
     }
     
     /**
      * For each Target it looks up mentions overlapping the Target span and appends the "type"
      * feature of the first one found, or "NULL" when none overlaps. Two Targets, one over a
      * mention typed X and one over plain text, give "X;NULL;".
      */
     public String evaluate (Corpus c) {
        String result = "";
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            AnnotationSet mentions = all.get(mentionType);
            ArrayList<Annotation> targetList = new ArrayList(targets);
            for (int t=0; t<targetList.size(); t++) {
                Annotation target = targetList.get(t);
                Long start = target.getStartNode().getOffset();
                Long end = target.getEndNode().getOffset();
                
                AnnotationSet aux = mentions.get(start, end);
                if (!aux.isEmpty()) {
                    Annotation mention = aux.iterator().next();
                    FeatureMap fm = mention.getFeatures();
                    String type = (String)fm.get("type");
                    result = result + type + ";";
                }
                else {
                    result = result + "NULL" + ";";
                }
                
            }
        }
        return result;
     }
     
     
     /**
      * Replaces each Target with a Cluster annotation over the same span. Its "c" feature is "c_"
      * plus iteration, so round 2 gives "c_2", and it copies the Target's prob.
      */
     public void annotateWithCluster (Corpus c, int iteration) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            AnnotationSet mentions = all.get(mentionType);
            
            ArrayList<Annotation> targetList = new ArrayList(targets);
            
            for (int t=0; t<targetList.size(); t++) {
                Annotation target = targetList.get(t);
                FeatureMap fm = target.getFeatures();
                Long start = target.getStartNode().getOffset();
                Long end = target.getEndNode().getOffset();
                
                // aqui hay que remover los mentions que estan conteniudos en las tartgets!!!
                AnnotationSet aux = mentions.get(start, end);
                if (!aux.isEmpty()) {
                    // The mentions deleted here can no longer be picked as seeds or counted in
                    // later rounds.
                    all.removeAll(aux);
                }
                
                FeatureMap cluster_fm = Factory.newFeatureMap();
                cluster_fm.put("c", "c_" + iteration);
                cluster_fm.put("prob", fm.get("prob"));
                all.remove(target);
                try {
                    // AnnotationSet.add declares a checked exception for bad offsets; it is
                    // printed and that Target is simply dropped.
                    all.add(start, end, "Cluster", cluster_fm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
     }
     
     
     
    public void saveCorpus (Corpus c, File directory) {
        Iterator ite = c.iterator();
        BufferedWriter bw = null;
        while (ite.hasNext()) {
            try {
                Document d = (Document) ite.next();
                String docname = d.getName();
                
                try {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(directory.getAbsolutePath() + File.separator + docname + ".xml"), "UTF-8"));
                } catch (Exception e) {
                    // The document is not saved; the next one is.
                    e.printStackTrace();
                    continue;
                }
                bw.append(d.toXml());
                
                bw.flush();
                bw.close();
                
            } 
            catch (IOException ex) {
                 ex.printStackTrace();
             }
        }
    }
    
    /**
     * createNextConfig reads currentConfig before this increments it, so the first round uses
     * suffix 1.
     */
    public void nextConfig () {
        currentConfig++;
    }
    
    /**
     * confDir is configDir, a separator, lang, then backslash-separated domain_probThr and
     * "config". With a backslash separator, configDir "cfg", lang "eng", domain "d" and threshold
     * 0.0 give "cfg\eng\d_0.0\config". The domain_probThr directory made here is the parent that
     * createNextConfig's single-level mkdir needs. The template is <configDir>/<lang>/config.xml.
     */
    public void initConfig1 (String configDir, String lang, String domain) {
        currentConfig = 1;
        
        confDir = configDir + File.separator + lang + "\\" + domain + "_" + probThr + "\\config";
        File auxDir1 = new File(configDir + File.separator + lang + "\\" + domain + "_" + probThr);
        if (auxDir1.exists()) {
            auxDir1.delete();
        }
        auxDir1.mkdir();
        
        iniConfigFile = configDir + File.separator + lang + File.separator + "config.xml";
        
    }
    
    /**
     * Same layout as initConfig1, but rooted at a fixed base directory, with the template taken
     * from the language's config subdirectory.
     */
    public void initConfig (String lang, String domain) {
        currentConfig = 1;
        
        confDir = "c:\\work\\user1\\concisus_configs" + "\\" + lang + "\\" + domain + "_" + probThr + "\\config";
        File auxDir1 = new File("c:\\work\\user1\\concisus_configs" + "\\" + lang + "\\" + domain + "_" + probThr);
        if (auxDir1.exists()) {
            auxDir1.delete();
        }
        auxDir1.mkdir();
        
        iniConfigFile = "c:\\work\\user1\\concisus_configs\\" + File.separator + lang + "\\config\\config.xml";
        
    }
    
    public void createNextConfig () {
        String nextConfig = confDir + "_" + currentConfig + File.separator + "config.xml";
        File aux = new File(confDir + "_" + currentConfig);
        aux.mkdir();
        try {
            FileUtils.copyFile(new File(iniConfigFile), new File(nextConfig));
            configFile = "file:///" + new File(nextConfig).getAbsolutePath();
        } catch (IOException ex) {
            // Without its config the round cannot run.
            throw new RuntimeException(ex);
        }
        
    }
    
    
    
    
    
    
    /**
     * Runs process for i = 8, 9 and 10. The inner bounds select only lang[0] and domain[3], and
     * output goes to loc followed by i.
     */
    public static void main1(String[] args) {
        
        String config = args[0];
        String loc = args[1];
        
        String [] lang = new String [2];
        lang[0] = "eng";
        lang[1] = "esp";
        
        String [] domain = new String [4];
        domain[0] = "quake1";
        domain[1] = "avion1";
        domain[2] = "train1";
        domain[3] = "bio_small";
        
        
        for (int i=8; i<=10; i++) {
          for (int l=0; l<1; l++) {  
            for (int d=3; d<4; d++) {
                process(config, "0.0",lang[l], domain[d], loc+i);
            }
          }  
        }
        
    }
    
    
    /**
     * Needs six arguments; fewer throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        
        // 0. GATE learning plugin directory URL
        // 1. corpus directory
        // 2. output dir
        // 3. language
        // 4. domain
        // 5. config dir (for the ML pipeline)
        
        String config = args[0];
        String data = args[1];
        String output = args[2];
        String lang = args[3];
        String domain = args[4];
        String configDir = args[5];
        
        String loc_1 = output + File.separator + domain + "_1"; 
        
        // Documents are read from <data>/<lang>/<domain> and output goes under
        // <output>/<domain>_1, with threshold 0.0.
        process_bis(config, "0.0", data + File.separator + lang + File.separator + domain, lang, domain, loc_1, configDir);
        
    }
    
    /**
     * The bounds give a single run: lang[0], domain[0] and the location loc + domain[0] + "_1".
     */
    public static void main2(String[] args) {
        
        String config = args[0];
        String loc = args[1];
        
        
        
        String [] lang = new String [2];
        lang[0] = "eng";
        lang[1] = "esp";
        
        String [] domain = new String [4];
        domain[0] = "atentado_gold";
        domain[1] = "atentado_wiki";
        domain[2] = "quake_ne";
        domain[3] = "atentado3";
        
        
        
        for (int i=1; i<=1; i++) {
          for (int l=0; l<1; l++) {  
            for (int d=0; d<1; d++) {
                String loc_1 = loc + domain[d] + "_";
                process(config, "0.0", lang[l], domain[d], loc_1 + i);
            
            }
          }  
        }
        
    }
    
    
    
    /**
     * Each round runs learningCicle, which moves documents from evaluate into train. The round is
     * kept when at least 25% of the documents present at its start were moved; otherwise its
     * Targets are discarded. Either way train returns to evaluate afterwards.
     */
    public static void process_bis(String config, String p, String data, String lang, String domain, String tempLoc, String configDir) {
        Learning learn = new Learning();       
        learn.init(config);
        
        // Parses the threshold string; non-numeric text throws NumberFormatException.
        Float prob = new Float(p);
        
        File auxD = new File (tempLoc);
        auxD.mkdir();
        
        // Must precede initConfig1 and the output directory names, which embed probThr.
        learn.setProb(prob);
        learn.setFileDir(data);
        // Every document starts in evaluate; train starts empty.
        learn.loadCorpus(learn.evaluate);        
        
        learn.initConfig1(configDir, lang, domain);
        learn.createLearn();
        learn.createApply();
        
        boolean stop = false;
        float num_docs = 0;
        
        
        
        int ite = 0;
        int realite = 0;
        
        File tempDir1 = new File (auxD.getAbsolutePath() + File.separator + lang);
        tempDir1.mkdir();
        
        // Output tree: <tempLoc>/<lang>/<domain>_<probThr>/test_clustering_<ite>.
        File tempDir = new File (auxD.getAbsolutePath() + File.separator + lang + File.separator + domain + "_" + learn.probThr);
        if ( tempDir.exists() ) {
            tempDir.delete();
        }
        tempDir.mkdir();
        
        
        // ite counts kept rounds and realite counts all rounds; both are capped at 60.
        while ((!stop) && ((ite) < 60) ) {
            File outDir = new File(tempDir.getAbsolutePath() + File.separator + "test_clustering_" + ite);
            if (!outDir.exists()) {
                outDir.mkdir();
            }
            
            // Must run before the PR setters, which read the configFile this sets.
            learn.createNextConfig();
            learn.nextConfig();
            
            // New PRs each round; setLearner and setApplication swap them in and delete the
            // previous round's PRs.
            learn.setLearningPR(learn.configFile);
            learn.setApplicationPR(learn.configFile);
            
            learn.setLearnCorpus();
            learn.setApplyCorpus();
            learn.setLearner();
            learn.setApplication();
            try {
                
                // Captured before learningCicle moves documents, so it is the denominator of this
                // round's ratio.
                num_docs = learn.evaluate.size();
                learn.learningCicle(learn.evaluate.size(), learn);
                
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        
            System.out.println("*****");
            learn.showTargets(learn.train);
            System.out.println("*****");
            
            System.out.println("LO APRENDIDO " + learn.listTargets(learn.train));
            System.out.println("VISITADO " + learn.train.size());
            System.out.println("QUEDAN   " + learn.evaluate.size());
            
            System.out.println(learn.evaluate(learn.train));
            
            float train_size = learn.train.size();
            // With 40 documents at the start and 8 moved, 8 / 40 = 0.2, below 0.25, so the round
            // is discarded; with 10 moved, 0.25 is kept.
            float precision = train_size / num_docs;
            System.out.println("ITE " + ite + " " + precision);
            // In a discarded round, ite does not advance, so the next round reuses the same
            // test_clustering_ directory. The seed mention was still deleted by learningCicle, so
            // a different seed is chosen next.
            if (precision < 0.25) {
                learn.removeTargets(learn.train);
                learn.removeTargets(learn.evaluate);
                learn.addEvaluate();
            }
            else {
                // In a kept round, Targets become Cluster annotations, which also deletes the
                // mentions they overlap, and both corpora are saved before train is merged back
                // into evaluate.
                learn.annotateWithCluster(learn.train, ite);
                learn.removeTargetProb(learn.train); // para no arrastar el prob en la siguiente iteracion (clustering).
                learn.saveCorpus(learn.train, outDir);
                learn.saveCorpus(learn.evaluate, outDir);
                learn.trainEvaluateCorpus();
                ite++;
            }
            
            realite++;
            
            System.out.println("LEARNT CONCEPTS BEGIN");
            learn.listLearntMentions();
            System.out.println("LEARNT CONCEPTS END");
            if (realite >= 60) {
              stop = true;
            }
            
        }
        
    }
    
    
    /**
     * Same loop as process_bis, but the corpus is read from a fixed directory and initConfig sets
     * up the paths.
     */
    public static void process(String config, String p, String lang, String domain, String tempLoc) {
        Learning learn = new Learning();       
        learn.init(config);
        
        Float prob = new Float(p);
        
        File auxD = new File (tempLoc);
        auxD.mkdir();
        
        learn.setProb(prob);
        learn.setFileDir("C:\\work\\user1\\concisus_exps\\classification\\" + lang + "\\" + domain);
        learn.loadCorpus(learn.evaluate);        
        
        learn.initConfig(lang, domain);
        learn.createLearn();
        learn.createApply();
        
        boolean stop = false;
        float num_docs = 0;
        
        
        
        int ite = 0;
        int realite = 0;
        
        File tempDir1 = new File (auxD.getAbsolutePath() + File.separator + lang);
        tempDir1.mkdir();
        
        File tempDir = new File (auxD.getAbsolutePath() + File.separator + lang + File.separator + domain + "_" + learn.probThr);
        if ( tempDir.exists() ) {
            tempDir.delete();
        }
        tempDir.mkdir();
        
        
        while ((!stop) && ((ite) < 60) ) {
            File outDir = new File(tempDir.getAbsolutePath() + File.separator + "test_clustering_" + ite);
            if (!outDir.exists()) {
                outDir.mkdir();
            }
            
            learn.createNextConfig();
            learn.nextConfig();
            
            learn.setLearningPR(learn.configFile);
            learn.setApplicationPR(learn.configFile);
            
            learn.setLearnCorpus();
            learn.setApplyCorpus();
            learn.setLearner();
            learn.setApplication();
            try {
                
                num_docs = learn.evaluate.size();
                learn.learningCicle(learn.evaluate.size(), learn);
                
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        
            System.out.println("*****");
            learn.showTargets(learn.train);
            System.out.println("*****");
            
            System.out.println("LO APRENDIDO " + learn.listTargets(learn.train));
            System.out.println("VISITADO " + learn.train.size());
            System.out.println("QUEDAN   " + learn.evaluate.size());
            
            System.out.println(learn.evaluate(learn.train));
            
            float train_size = learn.train.size();
            float precision = train_size / num_docs;
            System.out.println("ITE " + ite + " " + precision);
            // Discard branch, as in process_bis: all Targets are dropped and train documents
            // return to evaluate without advancing ite.
            if (precision < 0.25) {
                learn.removeTargets(learn.train);
                learn.removeTargets(learn.evaluate);
                learn.addEvaluate();
            }
            else {
                // Keep branch: clusters are recorded and saved, and then every document is back in
                // evaluate for the next round.
                learn.annotateWithCluster(learn.train, ite);
                learn.removeTargetProb(learn.train); // para no arrastar el prob en la siguiente iteracion (clustering).
                learn.saveCorpus(learn.train, outDir);
                learn.saveCorpus(learn.evaluate, outDir);
                learn.trainEvaluateCorpus();
                ite++;
            }
            
            realite++;
            
            System.out.println("LEARNT CONCEPTS BEGIN");
            learn.listLearntMentions();
            System.out.println("LEARNT CONCEPTS END");
            if (realite >= 60) {
              stop = true;
            }
            
        }
        
    }
    
    
    
    /**
     * All work goes through the learn argument; the process loops pass the same instance. The seed
     * is the earliest mention in the evaluate document with the fewest non-zero mentions. Each of
     * up to k steps trains on train, applies to evaluate and picks the next document. The loop
     * ends early when no Target beats probThr.
     */
    public void learningCicle (int k, Learning learn) throws ResourceInstantiationException {
        Document doc = learn.pickDocWithLessMentions(learn.evaluate);
        Document iniDoc = doc;
        System.out.println(doc.getName());
        Annotation test = null;
        try {
            test = learn.pickNextMentionAnn(doc);
            System.out.println(doc.getName());
            learn.showTarget(doc);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        for (int i=0; ((i < k) && (doc != null)); i++) {
            System.out.println(i + "- Learning cicle");
            // The document moves to train together with its Targets, so they become training data.
            // Targets left in evaluate are cleared so that the next pick compares only fresh
            // predictions.
            learn.unloadOne(learn.evaluate, doc); 
            learn.addDocument(learn.train, doc);
            learn.removeTargets(learn.evaluate);
            try {
                learn.executeLearn();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Re-initialised after training so the apply run uses the state trained in this step.
            learn.reinitApplication();
            learn.setApplyCorpus();
            try {
                learn.executeApply();
            } catch (Exception e) {
                e.printStackTrace();
            }
                        
            learn.showTargets(learn.evaluate);
            doc = learn.pickBestDocument(learn.evaluate);
            if ( doc != null) {
                System.out.println("BEST DOCUMENT " + doc.getName());
            }
            else {
                System.out.println("NO BEST DOCUMENT");
            }
             
        }
        // Deletes the seed mention, not the Target, from the first document, so later rounds seed
        // elsewhere; if seeding threw, test is null and nothing is removed.
        learn.removeMention(iniDoc, test, learn);
    }
    
    public void removeMention (Document doc, Annotation ann, Learning learn) {
        if (ann != null) {
            AnnotationSet all;
            if (learn.annSet.equals("")) {
                all = doc.getAnnotations();
             }
            else {
                 all = doc.getAnnotations(learn.annSet);
            }
            all.remove(ann);
        }
    }
    
    /**
     * Counts documents holding at least one Target, not Targets. Three documents with 0, 2 and 5
     * Targets give 2.
     */
    public int countTargets (Corpus c) {
        Iterator ite = c.iterator();
        int count = 0;
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            if (!targets.isEmpty()) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Counts documents holding at least one mention, not the mentions themselves.
     */
    public int countMentions (Corpus c) {
        Iterator ite = c.iterator();
        int count = 0;
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);
            }
            else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(mentionType);
            if (!targets.isEmpty()) {
                count++;
            }
        }
        return count;
    }
    
    
    /**
     * Tries a random document's mentions in offset order, one seed per attempt. It stops when an
     * attempt labels more than 4 evaluate documents and one of them has a prob above probThr, or
     * when the document runs out of mentions. The loop bound is the number of evaluate documents
     * with mentions, counted before the first attempt.
     */
    public void learningCicle (Learning learn) throws ResourceInstantiationException {
        
        Document doc = learn.pickDocumentRandom(learn.evaluate);
        
        System.out.println(doc.getName());
        
        int mentionNum = 0;
        boolean stop = false;
        int countMentions = learn.countMentions(learn.evaluate);
        
        while ((!stop) && (mentionNum < countMentions)) {
            System.out.println("MENTION NUMBER " + mentionNum);
            try {
                // pickMention clears this document's Targets before placing the new seed, so each
                // attempt trains with only the current seed from doc.
                if (learn.pickMention(doc, mentionNum)) {
                    
                    System.out.println(doc.getName());
                    learn.showTarget(doc);

                    System.out.println(mentionNum + "- mention number");
                    learn.unloadOne(learn.evaluate, doc); 
                    // Later mentions of the same seed find the document in train already.
                    if (!learn.train.contains(doc)) {
                        learn.addDocument(learn.train, doc);
                    }
                    learn.removeTargets(learn.evaluate);
                    // Drops any prob values left on train Targets before training.
                    learn.removeTargetProb(learn.train);
                    try {
                        learn.executeLearn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    learn.reinitApplication();
                    learn.setApplyCorpus();
                    try {
                        learn.executeApply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    learn.showTargets(learn.evaluate);
                    
                    int countTargets = learn.countTargets(learn.evaluate);
                    System.out.println("SE ANOTARON " + countTargets + " TARGETS");
                    if (countTargets > 4) {
                        // The seed stays in doc, so the next mention is taken from it.
                        Document best = learn.pickBestDocument(learn.evaluate);
                        if ( best != null) {
                            System.out.println("BEST DOCUMENT " + best.getName());
                            stop = true;
                        }
                        else {
                            System.out.println("NO BEST DOCUMENT");
                            mentionNum++;
                        }
                    }
                    else {
                        mentionNum++;
                    }
                }
                else {
                    // A false result means mentionNum passed the document's last mention, which
                    // ends the loop.
                    stop=true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
                        
        }
    }

}
