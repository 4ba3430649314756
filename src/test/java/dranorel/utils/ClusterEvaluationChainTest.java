package dranorel.utils;

import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.out;
import static dranorel.TestDocs.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.Gate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** EvaluateAllClusters, ComputePurityOfClusters and EvaluateClusters, run as the chain they form. */
public class ClusterEvaluationChainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String TEXT = "Juan Ana Lima Roma Sol";

    /** Clusters (c) over Juan, Ana, Lima, Roma and Sol; gold Person/Place in "sms". */
    File corpus(String name, String... clusters) throws Exception {
        Document d = doc(TEXT);
        String[] words = TEXT.split(" ");
        for (int w = 0; w < clusters.length; w++) {
            add(d, "", words[w], "Cluster", "c", clusters[w]);
        }
        add(d, "sms", "Juan", "Person");
        add(d, "sms", "Ana", "Person");
        add(d, "sms", "Lima", "Place");
        add(d, "sms", "Roma", "Place");
        File dir = tmp.newFolder(name);
        write(d, dir, "a.xml");
        return dir;
    }

    File evaluateAll(final File in, final File outDir, final String ite) throws Exception {
        final File table = new File(tmp.getRoot(), "table.tsv");
        Files.write(table.toPath(), "c_1\tPerson\nc_2\tPlace\n".getBytes("UTF-8"));
        String printed = out(new dranorel.TestDocs.Job() {
            public void run() {
                EvaluateAllClusters.main(new String[] {in.getAbsolutePath(), table.getAbsolutePath(),
                        outDir.getAbsolutePath(), ite});
            }
        });
        assertTrue(printed, printed.contains("c_9 not found"));
        return new File(outDir, ite + "-a.xml");
    }

    @Test
    public void evaluateAllClustersMapsClustersToConcepts() throws Exception {
        File written = evaluateAll(corpus("in", "c_1", "c_1", "c_1", "c_2", "c_9"), tmp.newFolder("out"), "1");

        Document d = Factory.newDocument(written.toURI().toURL());
        TreeSet<String> mentions = new TreeSet<String>();
        for (Annotation m : d.getAnnotations("CLUSTERS").get("Mention")) {
            mentions.add(m.getStartNode().getOffset() + ":" + m.getFeatures().get("type"));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("0:Person", "5:Person", "9:Person", "14:Place")), mentions);
        AnnotationSet gold = d.getAnnotations("sms1");
        assertEquals(2, gold.get("Person").size());
        assertEquals(2, gold.get("Place").size());
    }

    @Test
    public void purityAveragesTheRuns() throws Exception {
        File outDir = tmp.newFolder("clustered");
        evaluateAll(corpus("run1", "c_1", "c_1", "c_1", "c_2", "c_9"), outDir, "1");
        evaluateAll(corpus("run2", "c_1", "c_1", "c_2", "c_2", "c_9"), outDir, "2");
        File summary = tmp.newFolder("summary");

        ComputePurityOfClusters.main(new String[] {outDir.getAbsolutePath(), summary.getAbsolutePath(),
                "esp", "news", "bow", "5", "2"});

        List<String> rows = Files.readAllLines(new File(summary, "esp_news_bow_5.txt").toPath());
        // Run 1: c_1 holds Juan, Ana (Person) and Lima (Place); c_2 holds Roma (Place). A cluster's
        // precision is over its mentions, a concept's over its gold annotations.
        assertEquals(Arrays.asList("Clusters", "c_1\tPerson\t" + (2.0 / 3) + "\t3", "c_2\tPlace\t1.0\t1",
                "Person\tc_1\t1.0\t2", "Place\tc_2\t0.5\t2"), rows.subList(0, 5));
        // Run 1: purity (3 * 2/3 + 1 * 1.0) / 4, inverse purity (2 * 1.0 + 2 * 0.5) / 4; run 2 is exact.
        double purity = (3.0 / 4 + 1) / 2;
        double inverse = (3.0 / 4 + 1) / 2;
        String[] last = rows.get(rows.size() - 1).split("\t");
        assertEquals(Arrays.asList("esp", "news", "bow", "5"), Arrays.asList(last).subList(0, 4));
        assertEquals(purity, Double.parseDouble(last[4]), 1e-9);
        assertEquals(inverse, Double.parseDouble(last[5]), 1e-9);
        assertEquals(2 * purity * inverse / (purity + inverse), Double.parseDouble(last[6]), 1e-9);
    }

    @Test
    public void purityScoresAClusterOnlyAGoldAnnotationReaches() throws Exception {
        // c_2 spans "Roma Sol": its Mention (Sol) overlaps no gold, but the gold Roma lies in it.
        Document d = doc(TEXT);
        add(d, "", "Juan", "Cluster", "c", "c_1");
        add(d, "CLUSTERS", "Juan", "Mention", "type", "Person");
        add(d, "sms", "Juan", "Person");
        add(d, "", "Roma Sol", "Cluster", "c", "c_2");
        add(d, "CLUSTERS", "Sol", "Mention", "type", "Place");
        add(d, "sms", "Roma", "Place");
        File in = tmp.newFolder("in");
        write(d, in, "1-a.xml");
        File summary = tmp.newFolder("summary");

        ComputePurityOfClusters.main(new String[] {in.getAbsolutePath(), summary.getAbsolutePath(),
                "esp", "news", "bow", "5", "1"});

        assertEquals(Arrays.asList("Clusters", "c_1\tPerson\t1.0\t1", "c_2\tPlace\t0.0\t0",
                "Person\tc_1\t1.0\t1", "Place\tc_2\t1.0\t1", "esp\tnews\tbow\t5\t1.0\t1.0\t1.0"),
                Files.readAllLines(new File(summary, "esp_news_bow_5.txt").toPath()));
    }

    /** Juan (Person in "sms"), come (ADJ), pan (NC), 3 (CD); then pan twice in a second document. */
    List<String> evaluateClusters(String lang, String wordType) throws Exception {
        File in = tmp.newFolder(lang);
        Document d = doc("Juan come pan 3");
        add(d, "", "Juan", "Cluster", "c", "c_1");
        add(d, "sms", "Juan", "Person");
        add(d, "", "come", "Cluster", "c", "c_3");
        add(d, "", "come", wordType, "category", "ADJ");
        add(d, "", "pan", "Cluster", "c", "c_2");
        add(d, "", "pan", wordType, "category", "NC");
        add(d, "", "3", "Cluster", "c", "c_4");
        add(d, "", "3", wordType, "category", "CD");
        write(d, in, "a.xml");
        d = doc("pan y pan");
        for (int from : new int[] {0, 6}) {
            add(d, "", "pan", from, "Cluster", "c", "c_2");
            add(d, "", "pan", from, wordType, "category", "NC");
        }
        write(d, in, "b.xml");
        File outFile = new File(tmp.getRoot(), lang + ".txt");
        int loaded = Gate.getCreoleRegister().getLrInstances("gate.corpora.DocumentImpl").size();

        EvaluateClusters.main(new String[] {in.getAbsolutePath(), "0.5", "0.4", outFile.getAbsolutePath(), lang});

        assertEquals(loaded, Gate.getCreoleRegister().getLrInstances("gate.corpora.DocumentImpl").size());
        return Files.readAllLines(outFile.toPath());
    }

    @Test
    public void evaluateClustersKeepsOrFiltersEachCluster() throws Exception {
        // c_2: 3 NP hits of 3 pass the repetition test and 2 of 2 documents the spread test;
        // c_1 is a named entity in one document; c_3 (ADJ) is not a noun, and CD is a numeral in
        // English only.
        List<String> common = Arrays.asList("c_2\t2\tfilter\tkeep\tc_2#pan#NP\t2",
                "c_1\t1\tkeep\tfilter\tc_1#Person#NE\t2");
        assertEquals(common, evaluateClusters("pt", "Token"));
        assertEquals(common, evaluateClusters("esp", "word"));
        assertEquals(new HashSet<String>(Arrays.asList(common.get(0), common.get(1),
                "c_4\t1\tkeep\tfilter\tc_4#3#NP\t2")), new HashSet<String>(evaluateClusters("eng", "Token")));
    }
}
