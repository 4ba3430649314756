/*
 * Runs a GATE-based active-learning loop that grows a training corpus one document at a time. A
 * document starts in evaluate, and one of its Mention annotations is copied into a Target marked
 * cluster c1. The document then moves to train, a LearningAPIMain resource in TRAINING mode runs
 * over train, and a twin in APPLICATION mode runs over evaluate; the evaluate document whose c1
 * Target has the highest prob above probThr is moved next. process repeats this for at most 30
 * passes, each with a freshly copied config file, and after each pass either discards the results
 * or turns the c1 targets into Cluster annotations and writes every document as XML; in both cases
 * the train documents go back to evaluate. The annotation-handling methods find annotations
 * through the shared fields annSet, mentionType and targetType, and init must run first because it
 * starts GATE and creates the corpora.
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
import gate.util.InvalidOffsetException;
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
 * Keeps all learning state in instance fields. process creates one instance and passes it to
 * learningCicle, which calls back into that same object through its learn argument.
 */
public class ClassifLearning {

    /**
     * Store the concepts (mentions) learnt along the process
     */
    TreeSet<String> mentionSet;
    /**
     * Unseeded, so each run makes different choices; pickDocumentRandom and pickMention(Document,
     * String) draw from it, while pickDocumentWithMention shuffles with Collections' own source.
     */
    Random rand;

    /**
     * mentionSet holds the type feature values recorded by the pick methods, so this asks whether
     * a mention type has already been seeded.
     */
    public boolean learntMention(String mention) {
        return mentionSet.contains(mention);
    }

    /**
     * TreeSet uses natural string order, so a mention with no type feature passes null here, and
     * the add throws NullPointerException.
     */
    public void addLearntMention(String mention) {
        mentionSet.add(mention);
    }

    public void initMentionSet() {
        mentionSet = new TreeSet<String>();
    }

    /**
     * Prints in ascending string order, one type per line, because the set is a TreeSet.
     */
    public void listLearntMentions() {
        Iterator ite = mentionSet.iterator();
        while (ite.hasNext()) {
            System.out.println(ite.next());
        }
    }
    /**
     * Attributes to store the status of the annotation and the learning process
     */
    String annSet = "";
    String mentionType = "Mention";
    /**
     * pickBestDocument appends one value per call: the best prob it found, or probThr when no
     * document beat it.
     */
    ArrayList<Float> probs;
    /**
     * A document's best c1 prob must be strictly greater than this to be picked. initConfig and
     * process also put the value into directory names, so 0.0 yields names ending in "_0.0".
     */
    float probThr;

    public void listProbs() {
        for (int p = 0; p < probs.size(); p++) {
            System.out.println(probs.get(p));
        }
    }

    public void setProb(float p) {
        probThr = p;
    }
    /*
     * Annotation type used to mark the targets for learning
     */
    String targetType = "Target";
    /**
     * Gate related attributes. The system needs a general corpus, and the subcorpora
     * to be used for
     * - training
     * - evaluate 
     */
    public Corpus corpus;
    public Corpus train;
    public Corpus evaluate;
    /**
     * Directories for the GATE configuration and the input documents
     */
    public File configDir;
    public File fileDir;

    public void setFileDir(String fd) {
        fileDir = new File(fd);
    }
    /**
     * Pipelines and processing resources for training and application
     */
    public SerialAnalyserController learn;
    public SerialAnalyserController apply;
    public ProcessingResource learningPR;
    public ProcessingResource applicationPR;

    /**
     * If creation fails, the exception is printed and learn stays null, so later pipeline calls
     * throw NullPointerException.
     */
    public void createLearn() {
        try {
            learn = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        }

    }

    public void createApply() {

        try {
            apply = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires both createLearn and init. The controller keeps a reference to the train corpus
     * itself, so documents added to train later are included when executeLearn runs.
     */
    public void setLearnCorpus() {
        learn.setCorpus(train);
    }

    /**
     * learningCicle calls this again after every reinitApplication, so apply stays bound to
     * evaluate.
     */
    public void setApplyCorpus() {
        apply.setCorpus(evaluate);
    }

    public void executeLearn() throws Exception {
        learn.execute();
    }

    public void executeApply() throws Exception {
        apply.execute();
    }

    /**
     * Keeps the pipeline at a single PR: the previous learner is removed and deleted before the
     * new one is added.
     */
    public void setLearner() {
        if (!learn.getPRs().isEmpty()) {
            // Index 0 is the learner added by the previous pass. learningPR must already hold a
            // new PR from setLearningPR; otherwise the resource just deleted would be added back.
            Factory.deleteResource(learn.remove(0));
        }
        learn.add(learningPR);
    }

    /**
     * Same one-PR rule as setLearner, applied to the apply pipeline and applicationPR.
     */
    public void setApplication() {
        if (!apply.getPRs().isEmpty()) {
            Factory.deleteResource(apply.remove(0));
        }
        apply.add(applicationPR);
    }

    public void setLearningPR(String learn_config) {
        try {
            FeatureMap learning_fm = Factory.newFeatureMap();
            learning_fm.put("configFileURL", new URL(learn_config));
            learningPR = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", learning_fm);
            // Parameters passed to createResource only cover configFileURL, so the mode is set
            // afterwards on the live resource.
            learningPR.setParameterValue("learningMode", "TRAINING");
        } catch (ResourceInstantiationException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    public void deleteApplicationPR() {
        Factory.deleteResource(applicationPR);
    }

    public void deleteLearningPR() {
        Factory.deleteResource(learningPR);
    }

    /**
     * Both learningCicle variants call this after executeLearn and before executeApply, so each
     * application run starts from a freshly initialised PR.
     */
    public void reinitApplication() throws ResourceInstantiationException {
        applicationPR.reInit();
    }

    /**
     * Builds the same resource type and config as setLearningPR; only learningMode differs, which
     * is APPLICATION here.
     */
    public void setApplicationPR(String learn_config) {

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

    public void setCorpus(Corpus c) {
        corpus = c;
    }

    /**
     * Every entry in fileDir is tried as a document, subdirectories included, in the order
     * listFiles returns. An entry that fails to load is printed and skipped. If fileDir is not a
     * readable directory, listFiles returns null and the loop throws.
     */
    public void loadCorpus(Corpus c) {

        System.out.println(fileDir.getAbsoluteFile());

        File[] files = fileDir.listFiles();
        for (int f = 0; f < files.length; f++) {
            String fname = files[f].getAbsolutePath();
            System.out.println(fname);
            try {
                Document doc = Factory.newDocument(new URL("file:///" + fname));
                c.add(doc);
            } catch (ResourceInstantiationException ex) {
                ex.printStackTrace();
            } catch (MalformedURLException murle) {
                murle.printStackTrace();
            }
        }
    }

    public void listCorpus(Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document doc = (Document) ite.next();
            System.out.println(doc.getName());
        }
    }

    /**
     * Calls the corpus's unloadDocument for each member while iterating it; what unloading does
     * depends on the corpus implementation.
     */
    public void unloadAll(Corpus c) {
        //unload all the documents from corpus
        Iterator iter = c.iterator();

        while (iter.hasNext()) {
            Object d = iter.next();

            c.unloadDocument((Document) d);

        }
    }

    /**
     * This changes only corpus membership and deletes no resource, so learningCicle can move a
     * document from evaluate to train by pairing it with addDocument.
     */
    public void unloadOne(Corpus c, Document d) {
        //remove one document from corpus

        c.remove(d);

    }

    public void addDocument(Corpus c, Document d) {

        c.add(d);

    }

    public void unloadAllCorpus() {
        unloadAll(corpus);
    }

    public void unloadOneCorpus(Document d) {
        unloadOne(corpus, d);
    }

    public void unloadAllTrain() {
        unloadAll(train);
    }

    public void unloadOneTrain(Document d) {
        unloadOne(train, d);
    }

    public void unloadAllEvaluate() {
        unloadAll(evaluate);
    }

    public void unloadOneEvaluate(Document d) {
        unloadOne(evaluate, d);
    }

    public void setTrain(Corpus t) {
        train = t;

    }

    public void setEvaluate(Corpus e) {
        evaluate = e;
    }

    /**
     * Only the plain Java state is built here. Corpora, pipelines and PRs stay null until init,
     * createLearn/createApply and the set methods run.
     */
    public ClassifLearning() {
        rand = new Random();
        probs = new ArrayList<Float>();
        initMentionSet();
    }

    /**
     * Gate.init must come before any Factory call. learningURL names the plugin directory that
     * registerDirectories adds, so that createResource can resolve gate.learning.LearningAPIMain.
     * On failure the error is printed and the corpora remain null.
     */
    public void init(String learningURL) {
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
     * Moves every train document back to evaluate and empties train. Documents keep their
     * annotations, including mentions already marked selected, which pickDocWithLessMentions later
     * counts.
     */
    public void trainEvaluateCorpus() {
        Iterator ite = train.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            System.out.println(d.getName());
            evaluate.add(d);
        }
        train.removeAll(train);
    }

    /**
     * Performs the same moves as trainEvaluateCorpus. process uses this one on the rejected
     * branch.
     */
    public void addEvaluate() {
        Iterator ite = train.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            System.out.println(d.getName());
            evaluate.add(d);
        }
        train.removeAll(train);
    }

    public void loadCorpus() {
    }

    /**
     * Returns the first document in iteration order, or null when c is empty.
     */
    public Document pickDocument(Corpus c) {
        Document doc = null;

        Iterator<Document> ite = c.iterator();
        if (ite.hasNext()) {
            doc = ite.next();
        }
        return doc;
    }

    /**
     * Copies the corpus into a list for index access. An empty corpus makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public Document pickDocumentRandom(Corpus c) {

        ArrayList list = new ArrayList(c);

        int next = rand.nextInt(list.size());
        return (Document) list.get(next);
    }

    /**
     * Counts only mentions without selected = yes. A document whose count is zero is chosen only
     * when every count is zero. On a tie the earlier index wins. Returns null only for an empty
     * corpus.
     */
    public Document pickDocWithLessMentions(Corpus c) {
        Document doc = null;

        if (c.size() > 0) {
            ArrayList list = new ArrayList(c);
            doc = (Document) list.get(0);
            AnnotationSet all;
            if (annSet.equals("")) {
                all = doc.getAnnotations();
            } else {
                all = doc.getAnnotations(annSet);
            }

            //mentions already selected are not counted
            FeatureMap filter = Factory.newFeatureMap();
            // get with this filter keeps only mentions whose features include selected=yes, which
            // pickNextMentionAnn_1 sets. Each document's count therefore drops as its mentions are
            // seeded.
            filter.put("selected", "yes");

            AnnotationSet mentions = all.get(mentionType);
            AnnotationSet selected = all.get(mentionType, filter);
            int min = mentions.size() - selected.size();
            int bestdoc = 0;

            for (int i = 1; i < list.size(); i++) {

                doc = (Document) list.get(i);
                if (annSet.equals("")) {
                    all = doc.getAnnotations();
                } else {
                    all = doc.getAnnotations(annSet);
                }
                mentions = all.get(mentionType);
                selected = all.get(mentionType, filter);

                int len = mentions.size() - selected.size();
                // A zero count can never become the minimum, and a zero starting minimum is
                // replaced by the first non-zero count. For counts [0, 3, 2], min becomes 3 at
                // index 1, then 2 at index 2. For counts [2, 0], index 0 is kept.
                if ((len < min || min == 0) && len != 0) {
                    min = len;
                    bestdoc = i;
                }

            }

            return (Document) list.get(bestdoc);
        }

        return doc;
    }

    /**
     * Counts every mention, selected ones included. The comparison is strict, so a tie keeps the
     * earlier index, and an empty corpus returns null.
     */
    public Document pickDocWithMoreMentions(Corpus c) {
        Document doc = null;

        if (c.size() > 0) {
            ArrayList list = new ArrayList(c);
            doc = (Document) list.get(0);
            AnnotationSet all;
            if (annSet.equals("")) {
                all = doc.getAnnotations();
            } else {
                all = doc.getAnnotations(annSet);
            }

            AnnotationSet mentions = all.get(mentionType);
            int max = mentions.size();
            int bestdoc = 0;

            for (int i = 1; i < list.size(); i++) {

                doc = (Document) list.get(i);
                if (annSet.equals("")) {
                    all = doc.getAnnotations();
                } else {
                    all = doc.getAnnotations(annSet);
                }
                mentions = all.get(mentionType);

                int len = mentions.size();
                if (len > max) {
                    max = len;
                    bestdoc = i;
                }

            }

            return (Document) list.get(bestdoc);
        }

        return doc;
    }

    /**
     * Measures content size and returns the shortest document, keeping the earlier one on a tie.
     * An empty corpus makes list.get(0) throw IndexOutOfBoundsException.
     */
    public Document pickDocumentByLength(Corpus c) {
        Document doc = null;

        ArrayList list = new ArrayList(c);

        doc = (Document) list.get(0);

        long min = doc.getContent().size();
        int bestdoc = 0;

        for (int i = 1; i < list.size(); i++) {
            doc = (Document) list.get(i);
            long len = doc.getContent().size();
            if (len < min) {
                min = len;
                bestdoc = i;
            }
        }
        return (Document) list.get(bestdoc);
    }

    /**
     * Mirror of pickDocumentByLength that keeps the longest document; the same empty-corpus rule
     * applies.
     */
    public Document pickDocumentByMaxLength(Corpus c) {
        Document doc = null;

        ArrayList list = new ArrayList(c);

        doc = (Document) list.get(0);

        long max = doc.getContent().size();
        int bestdoc = 0;

        for (int i = 1; i < list.size(); i++) {
            doc = (Document) list.get(i);
            long len = doc.getContent().size();
            if (len > max) {
                max = len;
                bestdoc = i;
            }
        }
        return (Document) list.get(bestdoc);
    }

    public Document pickDocumentWithMention(Corpus c, String type) {

        Document doc = null;

        ArrayList list = new ArrayList(c);
        // Shuffling a copy randomises the search order without reordering the corpus.
        Collections.shuffle(list);
        boolean found = false;
        for (int d = 0; d < list.size() && !found; d++) {
            doc = (Document) list.get(d);

            AnnotationSet all;
            if (!annSet.equals("")) {
                all = doc.getAnnotations(annSet);

            } else {
                all = doc.getAnnotations();
            }
            AnnotationSet mentions = all.get(mentionType);

            FeatureMap filter = Factory.newFeatureMap();
            filter.put("type", type);

            // Keeps only mentions whose type feature equals the argument. If no document
            // qualifies, the last document examined is returned rather than null; null comes only
            // from an empty corpus.
            mentions = mentions.get(mentionType, filter);

            if (!mentions.isEmpty()) {
                found = true;
            }
        }
        return doc;
    }

    public Document pickBestDocument(Corpus c) {
        Document bestDoc = null;

        Iterator iteDoc = c.iterator();
        // Starting the running best at probThr means only documents above the threshold qualify.
        // For example, with probThr 0.0 and document scores 0.0, 0.4, 0.4, the second document
        // wins and 0.4 is recorded; if all scores are 0.0, null is returned and 0.0 is recorded.
        float bestProb = probThr;

        while (iteDoc.hasNext()) {
            Document doc = (Document) iteDoc.next();
            float prob = bestProb(doc);
            if (prob > bestProb) {
                bestProb = prob;
                bestDoc = doc;
            }
        }


        System.out.println("BEST PROBABILITY " + bestProb);
        // Recorded even when bestDoc is null, so probs gains one entry for every call.
        probs.add(new Float(bestProb));

        return bestDoc;
    }

    /**
     * Deletes only target annotations in each document of c; mention annotations stay.
     */
    public void removeTargets(Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();

            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
                all = d.getAnnotations();
            }

            AnnotationSet targets = all.get(targetType);
            all.removeAll(targets);
        }

    }

    /**
     * Keeps every target but deletes its prob feature in place. learningCicle(ClassifLearning)
     * runs this on train so training sees no prob values left by an earlier application run.
     */
    public void removeTargetProb(Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();

            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
                all = d.getAnnotations();
            }

            AnnotationSet targets = all.get(targetType);
            ArrayList<Annotation> list = new ArrayList<Annotation>(targets);
            for (int t = 0; t < list.size(); t++) {
                Annotation target = list.get(t);
                FeatureMap targetfm = target.getFeatures();
                targetfm.remove("prob");

            }

        }

    }

    /**
     * Returns the largest prob among targets whose cluster is c1, or 0 when there are none. A
     * target with prob must also carry a String cluster, and prob must be a Float, or the casts
     * and equals throw. Negative probs never rise above the starting 0.
     */
    public float bestProb(Document d) {
        float max_prob = 0;

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }

        AnnotationSet targets = all.get(targetType);
        ArrayList<Annotation> list = new ArrayList<Annotation>(targets);
        for (int t = 0; t < list.size(); t++) {
            Annotation target = list.get(t);
            FeatureMap targetfm = target.getFeatures();
            if (targetfm.containsKey("prob")) {
                float prob = (Float) targetfm.get("prob");
                String classif = (String) targetfm.get("cluster");
                if (classif.equals("c1")) {
                    if (prob >= max_prob) {

                        max_prob = prob;

                    }
                }
            }
        }
        return max_prob;
    }

    /**
     * Filters mentions by their type feature and picks one at random. It adds a target with only
     * cluster=c1 at the mention's span. Earlier targets are left in place and mentionSet is not
     * updated. It returns true or throws, never false.
     */
    public boolean pickMention(Document d, String type) throws Exception {
        boolean success = false;

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet mentions = all.get(mentionType);

        FeatureMap filter = Factory.newFeatureMap();
        filter.put("type", type);

        mentions = mentions.get(mentionType, filter);

        System.out.println("MENTIONS " + mentions);

        if (!mentions.isEmpty()) {

            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            int top = list.size();
            System.out.println("TOP " + top);
            int k = rand.nextInt(top);
            System.out.println("Select annotation " + k);
            Annotation mention = list.get(k);

            System.out.println(mention.getFeatures().get("type"));

            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.put("cluster", "c1");
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            all.add(start, end, targetType, targetfm);
            success = true;

        } else {
            throw new Exception("No mentions found!");
        }


        return success;
    }

    /**
     * Clears all targets first, even when false is returned. Mentions are sorted by offset, and
     * mentionNum is a 0-based position: with three mentions, 0 to 2 add a c1 target and 3 returns
     * false.
     */
    public boolean pickMention(Document d, int mentionNum) throws Exception {

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet mentions = all.get(mentionType);

        //remove previous targets!
        AnnotationSet targets = all.get(targetType);

        all.removeAll(targets);

        if (!mentions.isEmpty()) {

            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            if (list.size() <= mentionNum) {
                return false;
            } else {

                java.util.Collections.sort(list, new OffsetComparator());

                Annotation mention = list.get(mentionNum);
                System.out.println(mention.getFeatures().get("type"));
                FeatureMap targetfm = Factory.newFeatureMap();
                targetfm.put("cluster", "c1");
                Long start = mention.getStartNode().getOffset();
                Long end = mention.getEndNode().getOffset();
                all.add(start, end, targetType, targetfm);
                return true;

            }

        } else {
            return false;
        }

    }

    /**
     * Clears earlier targets, then seeds the first mention in the set's iteration order, which is
     * not sorted here, and records its type in mentionSet. Returns false only when the document
     * has no mention.
     */
    public boolean pickMention(Document d) throws Exception {
        boolean success = false;

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet targets = all.get(targetType);
        all.removeAll(targets);


        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);

        if (mentions.isEmpty()) {
            success = false;
        } else {

            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            // This local shadows the field of the same name. The field was already used for the
            // lookup above, and the local holds only the seeded mention's type feature.
            String mentionType = null;
            mention = list.get(0);

            mentionType = (String) mention.getFeatures().get("type");
            System.out.println(mentionType);

            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.put("cluster", "c1");
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            all.add(start, end, targetType, targetfm);

            addLearntMention(mentionType);
            success = true;

        }
        return success;
    }

    /**
     * Same steps as pickMention(Document), but returns the seeded mention, or null when the
     * document has none.
     */
    public Annotation pickMentionAnn(Document d) throws Exception {

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }

        AnnotationSet targets = all.get(targetType);
        all.removeAll(targets);


        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);

        if (mentions.isEmpty()) {
            return null;
        } else {
            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            String mentionType = null;
            mention = list.get(0);

            mentionType = (String) mention.getFeatures().get("type");
            System.out.println(mentionType);

            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.put("cluster", "c1");
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            all.add(start, end, targetType, targetfm);

            addLearntMention(mentionType);

            return mention;

        }
    }

    /**
     * For every mention in every document of c, adds a target at the same span with a copy of all
     * the mention's features, including type and any selected flag, but no cluster. Targets
     * already present are kept.
     */
    public void annotateCorpusWithTarget(Corpus c) throws InvalidOffsetException {
        Iterator ite = c.iterator();

        while (ite.hasNext()) {
            Document d = (Document) ite.next();

            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
                all = d.getAnnotations();
            }

            AnnotationSet mentions = all.get(mentionType);
            Iterator iteAnns = mentions.iterator();

            while (iteAnns.hasNext()) {
                Annotation mention = (Annotation) iteAnns.next();
                FeatureMap mention_fm = mention.getFeatures();
                Long start = mention.getStartNode().getOffset();
                Long end = mention.getEndNode().getOffset();

                FeatureMap target_fm = Factory.newFeatureMap();
                target_fm.putAll(mention_fm);
                all.add(start, end, targetType, target_fm);
            }
        }
    }

    public Annotation pickNextMentionAnn(Document d) throws Exception {

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }

        AnnotationSet targets = all.get(targetType);
        all.removeAll(targets);


        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);

        if (mentions.isEmpty()) {
            return null;
        } else {
            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            // Sorting by offset makes the seed the earliest mention. For mentions at 5, 20 and 40,
            // the one at 5 becomes c1 and the other two become no_c1.
            java.util.Collections.sort(list, new OffsetComparator());

            String mentionType = null;
            mention = list.get(0);
            FeatureMap mention_fm = mention.getFeatures();

            mentionType = (String) mention.getFeatures().get("type");
            System.out.println(mentionType);

            FeatureMap targetfm = Factory.newFeatureMap();
            targetfm.putAll(mention_fm);
            targetfm.put("cluster", "c1");
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            // Offsets are character positions in the content string, so the substring is the
            // mention's text.
            System.out.println("MENTION TO TARGET " + d.getContent().toString().substring(start.intValue(), end.intValue()));
            System.out.println("MENTION ANN       " + mention);

            all.add(start, end, targetType, targetfm);

            addLearntMention(mentionType);

            // Every mention after the first gets a no_c1 target with a copy of its features, so
            // the document ends up with one target per mention.
            for (int t = 1; t < list.size(); t++) {
                Annotation otherMention = list.get(t);
                mention_fm = otherMention.getFeatures();

                targetfm = Factory.newFeatureMap();
                targetfm.putAll(mention_fm);
                targetfm.put("cluster", "no_c1");
                start = otherMention.getStartNode().getOffset();
                end = otherMention.getEndNode().getOffset();
                all.add(start, end, targetType, targetfm);
            }

            return mention;

        }
    }

    /**
     * Seeds the earliest mention that has no selected key and sets selected=yes on the mention
     * itself, so the mark persists across calls and passes. For A(10-15) already selected,
     * B(30-35) and C(50-55): B becomes c1, and A and C become no_c1.
     */
    public Annotation pickNextMentionAnn_1(Document d) throws Exception {

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }

        AnnotationSet targets = all.get(targetType);
        all.removeAll(targets);


        Annotation mention = null;
        AnnotationSet mentions = all.get(mentionType);

        if (mentions.isEmpty()) {
            return null;
        } else {
            ArrayList<Annotation> list = new ArrayList<Annotation>(mentions);

            java.util.Collections.sort(list, new OffsetComparator());
            int top = list.size();

            String mentionType = null;
            boolean found = false;
            for (int m = 0; m < top && !found; m++) {
                mention = list.get(m);
                FeatureMap mention_fm = mention.getFeatures();

                mentionType = (String) mention.getFeatures().get("type");
                System.out.println(mentionType);

                // If every mention is already selected, no c1 target is added, and the method
                // returns the last mention in offset order.
                if (!mention_fm.containsKey("selected")) {

                    mention_fm.put("selected", "yes");

                    FeatureMap targetfm = Factory.newFeatureMap();
                    targetfm.putAll(mention_fm);
                    targetfm.put("cluster", "c1");
                    Long start = mention.getStartNode().getOffset();
                    Long end = mention.getEndNode().getOffset();
                    System.out.println("MENTION TO TARGET " + d.getContent().toString().substring(start.intValue(), end.intValue()));
                    System.out.println("MENTION ANN       " + mention);

                    all.add(start, end, targetType, targetfm);

                    addLearntMention(mentionType);
                    found = true;
                }
            }
            for (int t = 0; t < top; t++) {
                Annotation otherMention = list.get(t);
                FeatureMap mention_fm = otherMention.getFeatures();
                Long start = otherMention.getStartNode().getOffset();
                Long end = otherMention.getEndNode().getOffset();
                // get by type and offsets returns targets overlapping the span, so a mention
                // overlapping the c1 seed gets no no_c1 target.
                if (all.get(targetType, start, end).isEmpty() == true) {
                    FeatureMap targetfm = Factory.newFeatureMap();
                    targetfm.putAll(mention_fm);
                    targetfm.put("cluster", "no_c1");

                    all.add(start, end, targetType, targetfm);
                }
            }

            // this.mentionType is needed here because the local variable of the same name holds
            // the seed's type.
            System.out.println("MENTIONS SELECT" + all.get(this.mentionType));
            System.out.println("TARGETS  SELECT" + all.get(targetType));
            return mention;

        }
    }

    public void instantiateLearner() {
    }

    public void showTarget(Document d) {
        System.out.println(d.getName());

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet targets = all.get(targetType);

        System.out.println(targets);
    }

    /**
     * Each document contributes a leading ";" followed by its own list. For two documents giving
     * "A;" and "", the result is ";A;;".
     */
    public String listTargets(Corpus c) {

        Iterator ite = c.iterator();
        String targets = "";
        while (ite.hasNext()) {
            Document d = (Document) ite.next();

            targets += ";" + listTargets(d);

        }

        return targets;
    }

    /**
     * Targets are read in the set's iteration order, which is not sorted here. Every target is
     * included only if it is c1; each but the last is followed by ";". For example, A(c1),
     * B(no_c1), C(no_c1) gives "A;".
     */
    public String listTargets(Document d) {


        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet targets = all.get(targetType);
        ArrayList<Annotation> list = new ArrayList<Annotation>(targets);
        String dc = d.getContent().toString();

        String outSet = "";
        if (list.size() > 0) {
            for (int t = 0; t < list.size() - 1; t++) {

                Annotation target = list.get(t);

                FeatureMap fm = target.getFeatures();

                Long start = target.getStartNode().getOffset();
                Long end = target.getEndNode().getOffset();
                String cluster;
                // A target without a cluster feature counts as no_c1 and is skipped.
                if (fm.containsKey("cluster")) {
                    cluster = (String) fm.get("cluster");
                } else {
                    cluster = "no_c1";
                }

                if (cluster.equals("c1")) {

                    outSet += dc.substring(start.intValue(), end.intValue()) + ";";
                }

            }
            //The last target is appended without a separator, when it is c1
            Annotation target = list.get(list.size() - 1);
            Long start = target.getStartNode().getOffset();
            Long end = target.getEndNode().getOffset();


            // Comparing from the literal side means a last target without cluster is skipped
            // instead of throwing.
            if ("c1".equals(target.getFeatures().get("cluster"))) {
                outSet += dc.substring(start.intValue(), end.intValue());
            }

        }


        return outSet;
    }

    public void showTargets(Corpus c) {
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            System.out.println(">>>> " + d.getName());
            showTarget(d);
            System.out.println("<<<<<");
        }
    }

    /**
     * For each target, looks up mentions overlapping its span and appends the type of the first
     * one the iterator gives, or NULL when none overlaps. With one target over a type-X mention
     * and one over nothing, the result is "X;NULL;".
     */
    public String evaluate(Corpus c) {
        String result = "";
        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            AnnotationSet mentions = all.get(mentionType);
            ArrayList<Annotation> targetList = new ArrayList<Annotation>(targets);
            for (int t = 0; t < targetList.size(); t++) {

                Annotation target = targetList.get(t);

                Long start = target.getStartNode().getOffset();
                Long end = target.getEndNode().getOffset();
                AnnotationSet aux = mentions.get(start, end);
                if (!aux.isEmpty()) {
                    Annotation mention = aux.iterator().next();
                    FeatureMap fm = mention.getFeatures();

                    String type = (String) fm.get("type");

                    result += type + ";";
                } else {
                    result += "NULL;";
                }

            }
        }
        return result;
    }

    /**
     * Turns targets into Cluster annotations tagged c with "c_" plus the iteration number. Each
     * target with a cluster feature is removed. Only a c1 target whose prob beats the prob of an
     * overlapping Cluster (0 when there is none) replaces it. For example, 0.7 replaces an
     * existing 0.5, while 0.4 adds nothing.
     */
    public void annotateWithCluster(Corpus c, int iteration) {
        Iterator ite = c.iterator();

        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
                all = d.getAnnotations();
            }
            AnnotationSet targets = all.get(targetType);
            AnnotationSet clusters = all.get("Cluster");
            ArrayList<Annotation> targetList = new ArrayList<Annotation>(targets);

            for (int t = 0; t < targetList.size(); t++) {

                Annotation target = targetList.get(t);
                FeatureMap fm = target.getFeatures();
                if (fm.containsKey("cluster")) {

                    String type = (String) fm.get("cluster");

                    Long start = target.getStartNode().getOffset();
                    Long end = target.getEndNode().getOffset();

                    FeatureMap cluster_fm = Factory.newFeatureMap();
                    cluster_fm.put("c", "c_" + iteration);
                    float p;
                    if (fm.containsKey("prob")) {
                        p = (Float) fm.get("prob");
                    } else {
                        // A target without prob gets 0 here, and since p must exceed p1, which is
                        // 0 when no Cluster overlaps, such a target creates no Cluster.
                        p = 0.0f;
                    }
                    cluster_fm.put("prob", fm.get("prob"));
                    // putAll runs last, so the target's own features win on any key they share
                    // with the c and prob entries set above.
                    cluster_fm.putAll(fm);


                    // Removal comes before the c1 test, so no_c1 targets and c1 targets that lose
                    // the comparison are dropped as well. Targets without a cluster feature are
                    // kept.
                    all.remove(target);

                    if (type.equals("c1")) {
                        AnnotationSet auxClust = clusters.get(start, end);
                        float p1;
                        if (auxClust.size() > 0) {
                            Annotation prev_cluster = auxClust.iterator().next();
                            FeatureMap prev_fm = prev_cluster.getFeatures();
                            if (prev_fm.containsKey("prob")) {
                                p1 = (Float) prev_fm.get("prob");
                            } else {
                                p1 = 0.0f;
                            }
                        } else {
                            p1 = 0.0f;
                        }

                        try {
                            if (p > p1) {
                                if (auxClust.size() > 0) {
                                    // Every Cluster overlapping the span is removed, not just the
                                    // one whose prob was compared.
                                    all.removeAll(auxClust);
                                }
                                all.add(start, end, "Cluster", cluster_fm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }


                }
            }
        }

    }

    /**
     * Writes each document to directory as its name plus .xml in UTF-8, using toXml. Documents
     * with the same name overwrite each other, which matters because process saves train and
     * evaluate into one directory.
     */
    public void saveCorpus(Corpus c, File directory) {
        Iterator ite = c.iterator();
        BufferedWriter bw = null;
        while (ite.hasNext()) {
            try {
                Document d = (Document) ite.next();
                String docname = d.getName();
                try {
                    // The directory must already exist; otherwise opening the stream fails, and
                    // that document is skipped.
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(directory.getAbsolutePath() + File.separator + docname + ".xml"), "UTF-8"));
                } catch (Exception e) {
                    // The document is not saved; the next one is.
                    e.printStackTrace();
                    continue;
                }

                bw.append(d.toXml());
                bw.flush();
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }
    String confDir;
    String configFile;
    String iniConfigFile;
    /**
     * Numbers the per-pass config directories. createNextConfig reads it and nextConfig advances
     * it.
     */
    int currentConfig;

    public void nextConfig() {
        currentConfig++;
    }

    public void initConfig(String lang, String domain) {
        // Resets numbering so the first pass writes config_1. The directory named after the
        // language, domain and probThr is then recreated, and mkdir creates only its last level,
        // so the language directory must already exist.
        currentConfig = 1;
        confDir = "c:\\work\\jdoe\\concisus_configs\\" + lang + "\\" + domain + "_" + probThr + "\\config";

        File auxDir1 = new File("c:\\work\\jdoe\\concisus_configs\\" + lang + "\\" + domain + "_" + probThr);
        if (auxDir1.exists()) {
            auxDir1.delete();
        }
        auxDir1.mkdir();
        iniConfigFile = "c:\\work\\jdoe\\concisus_configs\\" + lang + "\\classif_config\\config.xml";
    }

    public void createNextConfig() {
        String nextConfig = confDir + "_" + currentConfig + File.separator + "config.xml";
        File aux = new File(confDir + "_" + currentConfig);
        aux.mkdir();

        try {
            FileUtils.copyFile(new File(iniConfigFile), new File(nextConfig));
            // setLearningPR and setApplicationPR read configFile, so this must run before them in
            // each pass.
            configFile = "file:///" + new File(nextConfig).getAbsolutePath();
        } catch (IOException ex) {
            // Without its config the pass cannot run.
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main1(String[] args) {

        String config = args[0];
        String loc = args[1];
        String[] lang = new String[2];
        lang[0] = "eng";
        lang[1] = "esp";
        String[] domain = new String[4];

        domain[0] = "quake1";
        domain[1] = "avion1";
        domain[2] = "train1";
        domain[3] = "bio_small";

        // Calls process three times, for English and domain index 3 only, with threshold 0.0 and
        // output prefixes ending in 8, 9 and 10.
        for (int i = 8; i <= 10; i++) {
            for (int l = 0; l < 1; l++) {
                for (int d = 3; d < 4; d++) {
                    process(config, "0.0", lang[l], domain[d], loc + i);
                }
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // args[0] is the plugin URL passed to init, and args[1] is a prefix for output locations.
        // The loops make two calls, one per language, all with domain index 3, so loc "out/" gives
        // "out/atentado3_1".
        String config = args[0];
        String loc = args[1];
        String[] lang = new String[2];
        lang[0] = "eng";
        lang[1] = "esp";
        String[] domain = new String[4];

        domain[0] = "avion";
        domain[1] = "gold_train";
        domain[2] = "quake2";
        domain[3] = "atentado3";

        for (int i = 1; i <= 1; i++) {
            for (int l = 0; l < 2; l++) {
                for (int d = 3; d < 4; d++) {
                    String loc_1 = loc + domain[d] + "_";
                    process(config, "0.0", lang[l], domain[d], loc_1 + i);

                }
            }
        }
    }

    public static void process(String config, String p, String lang, String domain, String tempLoc) {
        ClassifLearning learn = new ClassifLearning();

        learn.init(config);

        // p must parse as a float, or NumberFormatException is thrown before any work starts.
        Float prob = new Float(p);

        File auxD = new File(tempLoc);
        auxD.mkdir();

        learn.setProb(prob.floatValue());

        learn.setFileDir("C:\\work\\jdoe\\concisus_exps\\classification\\" + lang + "\\" + domain);

        //load the corpus directly
        learn.loadCorpus(learn.evaluate);

        learn.initConfig(lang, domain);

        learn.createLearn();
        learn.createApply();

        boolean stop = false;

        float num_docs = 0;

        // ite counts accepted passes and names the output directories; realite counts all passes
        // and ends the loop at 30.
        int ite = 0;
        int realite = 0;

        File tempDir1 = new File(auxD.getAbsolutePath() + File.separator + lang);
        tempDir1.mkdir();
        // The name includes probThr, so threshold 0.0 gives a directory ending in "_0.0".
        File tempDir = new File(auxD.getAbsolutePath() + File.separator + lang + File.separator + domain + "_" + learn.probThr);
        if (tempDir.exists()) {
            tempDir.delete();
        }
        tempDir.mkdir();

        while (!stop && ite < 30) {

            //create new dir 
            File outDir = new File(tempDir.getAbsolutePath() + File.separator + "test_clustering_" + ite);
            if (!outDir.exists()) {
                outDir.mkdir();
            }

            learn.createNextConfig();
            // Advancing after the copy means the first pass uses config_1.
            learn.nextConfig();

            //creating the learning PR
            learn.setLearningPR(learn.configFile);
            //creating the application PR
            learn.setApplicationPR(learn.configFile);
            //creating the corpus for learning/applying
            learn.setLearnCorpus();
            learn.setApplyCorpus();
            //set the learner
            learn.setLearner();
            //set the application
            learn.setApplication();

            try {
                // Taken before learningCicle moves anything, so it is the total document count,
                // because every earlier pass has put train back into evaluate.
                num_docs = learn.evaluate.size();
                learn.learningCicle(learn.evaluate.size(), learn);
            } catch (Exception e) {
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
            // The share of documents the pass moved into train. With 40 documents, 10 moved gives
            // 0.25, so the pass is rejected and ite is unchanged, and the same output directory is
            // reused; 12 gives 0.3, which is accepted.
            float precision = train_size / num_docs;
            System.out.println("ITE " + ite + " " + precision);

            // Rejected pass: targets are dropped and documents return to evaluate without being
            // saved, but selected flags set on mentions remain.
            if (precision < 0.3) {
                learn.removeTargets(learn.train);
                learn.removeTargets(learn.evaluate);
                learn.addEvaluate();
            } else {
                // Accepted pass: c1 results become Cluster annotations before saving, and the
                // removeTargets calls after that clear whatever targets remain.
                learn.annotateWithCluster(learn.train, ite);

                learn.saveCorpus(learn.train, outDir);
                learn.saveCorpus(learn.evaluate, outDir);

                learn.removeTargets(learn.train);
                learn.removeTargets(learn.evaluate);

                learn.trainEvaluateCorpus();
                ite++;
            }
            realite++;
            System.out.println("LEARNT CONCEPTS BEGIN");
            learn.listLearntMentions();
            System.out.println("LEARNT CONCEPTS END");

            if (realite >= 30) {
                stop = true;
            }
        }
    }

    /**
     * Seeds the document with the fewest unselected mentions, then runs up to k rounds. Each round
     * moves the current document to train, trains, applies to evaluate and picks the next document
     * by best c1 prob. The loop ends early when no document beats probThr. evaluate must not be
     * empty, or doc is null and getName throws.
     */
    public void learningCicle(int k, ClassifLearning learn) throws ResourceInstantiationException {

        Document doc = learn.pickDocWithLessMentions(learn.evaluate);
        System.out.println(doc.getName());

        Annotation test = null;

        try {
            // Only this first document is seeded by hand; documents picked later enter train with
            // the targets and merged prob features left on them by the application run.
            test = learn.pickNextMentionAnn_1(doc);

            System.out.println("ANNOTATION CHOSEN " + test);
            System.out.println(doc.getName());
            learn.showTarget(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }


        for (int i = 0; i < k && doc != null; i++) {
            System.out.println(i + "- Learning cicle");
            learn.unloadOne(learn.evaluate, doc);
            learn.addDocument(learn.train, doc);

            //annotate the evaluation corpus with the targets
            try {
                // The copies carry the mention features, including type, which
                // mergeTargetAnnotations uses to find the targets that receive prob and cluster.
                learn.annotateCorpusWithTarget(learn.evaluate);
            } catch (InvalidOffsetException ioe) {
                ioe.printStackTrace();
            }

            try {

                //execute the IE process on the training corpus and targets
                learn.executeLearn();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The apply pipeline is reinitialised and rebound after training, so each round
            // applies a resource configured anew.
            learn.reinitApplication();
            learn.setApplyCorpus();

            //execute the corpus
            try {
                learn.executeApply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //show the targets on the evaluation corpus
            System.out.println("+++++");
            learn.showTargets(learn.evaluate);
            learn.mergeTargetAnnotations(learn.evaluate);

            System.out.println("+++++");


            doc = learn.pickBestDocument(learn.evaluate);
            if (doc != null) {
                System.out.println("BEST DOCUMENT " + doc.getName());
            } else {
                System.out.println("NO BEST DOCUMENT");
            }
        }

    }

    public void showMentions(Document d) {
        System.out.println(d.getName());

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet targets = all.get(mentionType);

        System.out.println(targets);
    }

    public void mergeTargetAnnotations(Corpus c) {

        Iterator ite = c.iterator();
        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            mergeTargetAnnotations(d);
        }
    }

    /**
     * Collects every target that has prob first, then copies all its features onto each
     * overlapping target that has a type feature. All the collected targets are then removed
     * together. For example, T(10-15, type=X) with P(10-15, prob=0.8, cluster=c1) leaves T holding
     * prob 0.8 and cluster c1, and P gone.
     */
    public void mergeTargetAnnotations(Document d) {

        AnnotationSet all;
        if (!annSet.equals("")) {
            all = d.getAnnotations(annSet);

        } else {
            all = d.getAnnotations();
        }
        AnnotationSet allTargets = all.get(targetType);
        System.out.println("ALL TARGETS IN");
        System.out.println(allTargets);
        // The list is fixed before any features are copied, so a target that gains prob during
        // merging is not removed.
        ArrayList targetList = new ArrayList(allTargets);

        ArrayList removeTarget = new ArrayList();


        for (int t = 0; t < targetList.size(); t++) {
            Annotation target = (Annotation) targetList.get(t);
            FeatureMap fm = target.getFeatures();
            if (fm.containsKey("prob")) {
                removeTarget.add(target);
            }
        }

        for (int t = 0; t < removeTarget.size(); t++) {
            Annotation target = (Annotation) removeTarget.get(t);
            Long start = target.getStartNode().getOffset();
            Long end = target.getEndNode().getOffset();



            FeatureMap fm = target.getFeatures();
            if (fm.containsKey("prob")) {
                AnnotationSet aux = allTargets.get(start, end);
                ArrayList auxList = new ArrayList(aux);
                for (int at = 0; at < auxList.size(); at++) {

                    Annotation auxTarget = (Annotation) auxList.get(at);
                    FeatureMap auxfm = auxTarget.getFeatures();
                    if (auxfm.containsKey("type")) {
                        auxfm.putAll(fm);
                    }
                }
            }



        }

        all.removeAll(removeTarget);

        allTargets = all.get(targetType);
        System.out.println("ALL TARGETS OUT");
        System.out.println(allTargets);
    }

    /**
     * Reads the annotation set name from the learn argument, not this object. A null ann leaves
     * the document unchanged.
     */
    public void removeMention(Document doc, Annotation ann, ClassifLearning learn) {
        if (ann != null) {
            AnnotationSet all;
            if (learn.annSet.equals("")) {
                all = doc.getAnnotations();

            } else {
                all = doc.getAnnotations(learn.annSet);
            }

            all.remove(ann);

        }
    }

    /**
     * Counts documents that hold at least one target, not targets. Documents with 5, 0 and 2
     * targets give 2.
     */
    public int countTargets(Corpus c) {
        int count = 0;
        Iterator ite = c.iterator();

        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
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
     * Counts documents that hold a mention, not the mentions themselves.
     * learningCicle(ClassifLearning) uses the result as its loop bound.
     */
    public int countMentions(Corpus c) {
        int count = 0;
        Iterator ite = c.iterator();

        while (ite.hasNext()) {
            Document d = (Document) ite.next();
            AnnotationSet all;
            if (!annSet.equals("")) {
                all = d.getAnnotations(annSet);

            } else {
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
     * Seeds one random evaluate document with its mentions in offset order, one per round,
     * retraining and reapplying each time. It stops when more than four evaluate documents get
     * targets and a best document exists, when pickMention finds no mention at that position, or
     * when mentionNum reaches the bound.
     */
    public void learningCicle(ClassifLearning learn) throws ResourceInstantiationException {

        Document doc = learn.pickDocumentRandom(learn.evaluate);

        System.out.println(doc.getName());

        int mentionNum = 0;

        boolean stop = false;

        // Computed once, before the seed document leaves evaluate.
        int countMentions = learn.countMentions(learn.evaluate);


        while (!stop && mentionNum < countMentions) {
            System.out.println("MENTION NUMBER " + mentionNum);
            try {

                // pickMention clears the document's earlier targets, so each round trains with
                // exactly one seed in that document.
                if (!learn.pickMention(doc, mentionNum)) {

                    stop = true;
                } else {
                    System.out.println(doc.getName());
                    learn.showTarget(doc);

                    System.out.println(mentionNum + "- mention number");
                    // Only the first pass actually moves the document; later passes find it in
                    // train already.
                    learn.unloadOne(learn.evaluate, doc);
                    if (!learn.train.contains(doc)) {
                        learn.addDocument(learn.train, doc);
                    }

                    //remove all the targets from evaluate corpus
                    learn.removeTargets(learn.evaluate);
                    learn.removeTargetProb(learn.train);

                    try {

                        //execute the IE process on the training corpus and targets
                        learn.executeLearn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    learn.reinitApplication();
                    learn.setApplyCorpus();

                    //execute the corpus
                    try {
                        learn.executeApply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //show the targets on the evaluation corpus
                    learn.showTargets(learn.evaluate);
                    int countTargets = learn.countTargets(learn.evaluate);
                    System.out.println("SE ANOTARON " + countTargets + " TARGETS");

                    // More than four means at least five evaluate documents received targets from
                    // the application run.
                    if (countTargets > 4) {
                        // The seed stays in doc, so the next mention is taken from it.
                        Document best = learn.pickBestDocument(learn.evaluate);
                        if (best != null) {
                            System.out.println("BEST DOCUMENT " + best.getName());
                            stop = true;
                        } else {
                            System.out.println("NO BEST DOCUMENT");
                            mentionNum++;
                        }
                    } else {
                        mentionNum++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
