package dranorel;

import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.write;
import static org.junit.Assert.assertEquals;

import gate.Annotation;
import gate.Corpus;
import gate.Document;
import gate.Factory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Learning and ClassifLearning rounds through the Learning plugin stand-in. */
public class LearningTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String PLUGIN = new File("stubs/plugins/Learning").getAbsoluteFile().toURI().toString();

    /** Five documents with PER and LOC mentions; "Pedro llega." alone has a single mention. */
    static void corpus(File dir) throws Exception {
        String[][] docs = {{"Juan vive en Madrid.", "Juan:PER", "Madrid:LOC"},
            {"Ana visita Paris hoy.", "Ana:PER", "Paris:LOC"}, {"Pedro llega.", "Pedro:PER"},
            {"Roma y Lima.", "Roma:LOC", "Lima:LOC"}, {"Luis ama Berlin.", "Luis:PER", "Berlin:LOC"}};
        for (int i = 0; i < docs.length; i++) {
            Document d = doc(docs[i][0]);
            for (int m = 1; m < docs[i].length; m++) {
                String[] mention = docs[i][m].split(":");
                add(d, "", mention[0], "Mention", "type", mention[1]);
            }
            write(d, dir, "doc" + i + ".xml");
        }
    }

    /** The sample config that ships for the caller. */
    static void config(File file, String caller) throws Exception {
        file.getParentFile().mkdirs();
        Files.copy(new File("config/" + caller + "/config.xml").toPath(), file.toPath());
    }

    /** The text under each Cluster of the documents in dir, with its c feature. */
    static TreeSet<String> clusters(File dir) throws Exception {
        TreeSet<String> found = new TreeSet<String>();
        for (File f : dir.listFiles()) {
            Document d = Factory.newDocument(f.toURI().toURL());
            for (Annotation a : d.getAnnotations().get("Cluster")) {
                found.add(gate.Utils.stringFor(d, a) + "=" + a.getFeatures().get("c"));
            }
        }
        return found;
    }

    @Test
    public void learningSavesOneConceptPerRound() throws Exception {
        File data = tmp.newFolder("data");
        corpus(new File(data, "eng/news"));
        File configs = tmp.newFolder("configs");
        config(new File(configs, "eng/config.xml"), "Learning");
        File output = tmp.newFolder("output");
        String relativeConfigs = new File("").getAbsoluteFile().toPath().relativize(configs.toPath()).toString();

        Learning.main(new String[] {PLUGIN, data.getPath(), output.getPath(), "eng", "news", relativeConfigs});

        File rounds = new File(output, "news_1/eng/news_0.0");
        // Round 0 grows the PER seed of "Pedro llega."; round 1 the LOC mentions left.
        assertEquals(new TreeSet<String>(Arrays.asList("Ana=c_0", "Juan=c_0", "Luis=c_0", "Pedro=c_0")),
                clusters(new File(rounds, "test_clustering_0")));
        assertEquals(new TreeSet<String>(Arrays.asList("Ana=c_0", "Berlin=c_1", "Juan=c_0", "Lima=c_1",
                "Luis=c_0", "Madrid=c_1", "Paris=c_1", "Pedro=c_0", "Roma=c_1")),
                clusters(new File(rounds, "test_clustering_1")));
    }

    @Test
    public void classifLearningTurnsC1TargetsIntoClusters() throws Exception {
        File data = tmp.newFolder("data");
        corpus(data);
        File config = new File(tmp.getRoot(), "classif_config/config.xml");
        config(config, "ClassifLearning");
        ClassifLearning learn = new ClassifLearning();
        // What process() does, in its order.
        learn.init(PLUGIN);
        learn.setProb(0.0f);
        learn.setFileDir(data.getPath());
        learn.loadCorpus(learn.evaluate);
        // initConfig, with this test's folders in place of its fixed paths.
        learn.currentConfig = 1;
        learn.confDir = new File(tmp.getRoot(), "news_0.0/config").getPath();
        learn.iniConfigFile = config.getPath();
        learn.createLearn();
        learn.createApply();
        learn.createNextConfig();
        learn.nextConfig();
        learn.setLearningPR(learn.configFile);
        learn.setApplicationPR(learn.configFile);
        learn.setLearnCorpus();
        learn.setApplyCorpus();
        learn.setLearner();
        learn.setApplication();
        learn.learningCicle(learn.evaluate.size(), learn);
        assertEquals(4, learn.train.size());
        learn.annotateWithCluster(learn.train, 0);
        File saved = tmp.newFolder("round0");
        learn.saveCorpus(learn.train, saved);

        // The seed target of "Pedro llega." holds no prob, so it leaves no Cluster.
        assertEquals(new TreeSet<String>(Arrays.asList("Ana=c_0", "Juan=c_0", "Luis=c_0")), clusters(saved));
    }

    @Test
    public void theSeedDocumentHasTheFewestMentionsLeft() throws Exception {
        Document none = doc("Nada.");
        Document two = doc("Juan y Ana.");
        add(two, "", "Juan", "Mention", "type", "PER");
        add(two, "", "Ana", "Mention", "type", "PER");
        Document one = doc("Lima y Roma.");
        add(one, "", "Lima", "Mention", "type", "LOC");
        add(one, "", "Roma", "Mention", "type", "LOC", "selected", "yes");
        Corpus c = Factory.newCorpus("");
        c.addAll(Arrays.asList(none, two, one));

        assertEquals(one, new ClassifLearning().pickDocWithLessMentions(c));
    }

    @Test
    public void listTargetsNamesOnlyC1Targets() throws Exception {
        Document d = doc("A B C");
        add(d, "", "A", "Target", "cluster", "c1");
        add(d, "", "B", "Target", "cluster", "no_c1");
        add(d, "", "C", "Target", "cluster", "no_c1");

        assertEquals("A;", new ClassifLearning().listTargets(d));
    }
}
