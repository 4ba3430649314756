package dranorel.utils;

import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.out;
import static org.junit.Assert.assertEquals;

import gate.Annotation;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.SerialAnalyserController;
import gate.creole.SerialController;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each PR created by GATE from the registered repository folder, run in the README's controller. */
public class ProcessingResourcesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void register() throws Exception {
        doc("");
        Gate.getCreoleRegister().registerDirectories(new File(".").getAbsoluteFile().toURI().toURL());
    }

    static ProcessingResource pr(String name, Object... params) throws Exception {
        ProcessingResource pr = (ProcessingResource) Factory.createResource("dranorel.utils." + name);
        for (int p = 0; p < params.length; p += 2) {
            pr.setParameterValue((String) params[p], params[p + 1]);
        }
        return pr;
    }

    static ProcessingResource prWithInit(String name, String initName, Object initValue) throws Exception {
        FeatureMap init = Factory.newFeatureMap();
        init.put(initName, initValue);
        return (ProcessingResource) Factory.createResource("dranorel.utils." + name, init);
    }

    /** Corpus-level: once, in a plain SerialController, with the corpus set on the PR. */
    static void runOnCorpus(ProcessingResource pr, Document... docs) throws Exception {
        Corpus c = Factory.newCorpus("");
        for (Document d : docs) {
            c.add(d);
        }
        pr.setParameterValue("corpus", c);
        SerialController controller = (SerialController) Factory.createResource("gate.creole.SerialController");
        controller.add(pr);
        controller.execute();
    }

    /** Document-level: per document, in a SerialAnalyserController. */
    static void runPerDocument(ProcessingResource pr, Document... docs) throws Exception {
        Corpus c = Factory.newCorpus("");
        for (Document d : docs) {
            c.add(d);
        }
        SerialAnalyserController controller =
                (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        controller.add(pr);
        controller.setCorpus(c);
        controller.execute();
    }

    static TreeSet<String> spans(Document d, String set, String type, String feature) {
        TreeSet<String> found = new TreeSet<String>();
        for (Annotation a : d.getAnnotations(set).get(type)) {
            found.add(gate.Utils.stringFor(d, a) + "=" + a.getFeatures().get(feature));
        }
        return found;
    }

    static TreeSet<String> set(String... values) {
        return new TreeSet<String>(java.util.Arrays.asList(values));
    }

    @Test
    public void wekaClustersKeepTheWholeClusterNumber() throws Exception {
        Document d = doc("Juan y Ana");
        d.getFeatures().put("id", "d7");
        Integer juan = add(d, "", "Juan", "Mention");
        Integer ana = add(d, "", "Ana", "Mention");
        // Not in the table: no cluster.
        add(d, "", "y", "Mention");
        File table = tmp.newFile("clusters.csv");
        Files.write(table.toPath(), ("d7," + juan + ",cluster1\nd7," + ana + ",cluster10\n").getBytes("UTF-8"));
        ProcessingResource pr = prWithInit("AnnotateMentionsWithWekaClusters", "tableLoc", table.toURI().toURL());
        pr.setParameterValue("inAnnSet", "");
        pr.setParameterValue("annType", "Mention");
        pr.setParameterValue("docId", "id");

        runOnCorpus(pr, d);

        assertEquals(set("Ana=c_10", "Juan=c_1"), spans(d, "", "Cluster", "c"));
        assertEquals(set("Ana=10", "Juan=1", "y=null"), spans(d, "", "Mention", "cluster"));
    }

    @Test
    public void clusteringInstancesPrintArffAttributesAndRows() throws Exception {
        Document d1 = doc("O'Neil");
        Integer m1 = add(d1, "m", "O'Neil", "Mention", "form", "O'Neil", "type", "PER");
        d1.getAnnotations("m").get(m1).getFeatures().put("length", 6);
        Document d2 = doc("say \"hi\"");
        Integer m2 = add(d2, "m", "say \"hi\"", "Mention", "form", "say \"hi\"", "type", "QUOTE");
        d2.getAnnotations("m").get(m2).getFeatures().put("length", 8);
        final ProcessingResource pr = pr("CreateClusteringInstances", "inAnnSet", "m", "annType", "Mention",
                "docId", "num");
        final Document[] docs = {d1, d2};

        String printed = out(new dranorel.TestDocs.Job() {
            public void run() throws Exception {
                runOnCorpus(pr, docs);
            }
        });

        assertEquals("@attribute doc_ids {0,1}\n"
                + "@attribute value_mention_ids {" + new TreeSet<Integer>(java.util.Arrays.asList(m1, m2))
                        .toString().replaceAll("[\\[\\] ]", "") + "}\n"
                + "@attribute value_0 {\"O'Neil\",'say \"hi\"'}\n"
                + "@attribute value_1 {'6','8'}\n"
                + "@attribute value_2 {'PER','QUOTE'}\n"
                + "0," + m1 + ",\"O'Neil\",'6','PER'\n"
                + "1," + m2 + ",'say \"hi\"','8','QUOTE'\n\n", printed);
    }

    @Test
    public void extractTemplatePrintsEachTypesValues() throws Exception {
        Document d = doc("Lima: 10 or 12");
        add(d, "tpl", "Lima", "City");
        add(d, "tpl", "10", "Price");
        add(d, "tpl", "12", "Price");
        final ProcessingResource pr = pr("ExtractTemplatePR", "annSetName", "tpl");
        final Document doc = d;

        String printed = out(new dranorel.TestDocs.Job() {
            public void run() throws Exception {
                runPerDocument(pr, doc);
            }
        });

        assertEquals("City: Lima\nPrice: 10; 12\n", printed);
    }

    @Test
    public void keepLearntConceptsKeepsTypesLearntInAnyDocument() throws Exception {
        Document d1 = doc("Juan Lima lunes");
        add(d1, "learnt", "Juan", "Person");
        add(d1, "gold", "Juan", "Person");
        add(d1, "gold", "Lima", "Place");
        add(d1, "gold", "lunes", "Date");
        Document d2 = doc("Roma");
        add(d2, "learnt", "Roma", "Place");
        add(d2, "gold", "Roma", "Place");

        runOnCorpus(pr("KeepLearntConcepts", "goldAS", "gold", "learntAS", "learnt", "newGoldAS", "kept"), d1, d2);

        assertEquals(set("Person", "Place"), new TreeSet<String>(d1.getAnnotations("kept").getAllTypes()));
        assertEquals(set("Place"), new TreeSet<String>(d2.getAnnotations("kept").getAllTypes()));
    }

    @Test
    public void neBaselineNumbersEntityTypesOverTheCorpus() throws Exception {
        Document d1 = doc("Juan Lima");
        add(d1, "", "Juan", "NE", "kind", "PER");
        add(d1, "", "Lima", "NE", "kind", "LOC");
        Document d2 = doc("lunes");
        add(d2, "", "lunes", "NE", "kind", "DATE");

        runOnCorpus(pr("NEBaselinePR", "inAnnSet", "", "annType", "NE", "type", "kind"), d1, d2);

        assertEquals(set("Juan=c_3", "Lima=c_2"), spans(d1, "", "Cluster", "c"));
        assertEquals(set("lunes=c_1"), spans(d2, "", "Cluster", "c"));
    }

    @Test
    public void mapClusterToConceptWritesMentionsAndCopiesGold() throws Exception {
        File table = tmp.newFile("table.tsv");
        Files.write(table.toPath(), "c_1\tPerson\nc_2\tPerson\n".getBytes("UTF-8"));
        ProcessingResource pr = prWithInit("MapClusterToConcept", "table", table.toURI().toURL());
        pr.setParameterValue("annSetName", "");
        pr.setParameterValue("annType", "Cluster");
        pr.setParameterValue("type", "c");
        pr.setParameterValue("outSetName", "CLUSTERS");
        pr.setParameterValue("goldSetName", "sms");
        pr.setParameterValue("goldOut", "sms1");
        Document d = doc("Juan Lima");
        add(d, "", "Juan", "Cluster", "c", "c_1");
        add(d, "sms", "Juan", "Person");
        add(d, "sms", "Lima", "Place");

        runPerDocument(pr, d);

        assertEquals(set("Juan=Person"), spans(d, "CLUSTERS", "Mention", "type"));
        assertEquals(set("Person"), new TreeSet<String>(d.getAnnotations("sms1").getAllTypes()));
        // Two clusters of one concept copy its gold once.
        assertEquals(1, d.getAnnotations("sms1").size());
    }

    @Test
    public void wikiEntitiesMarkLowercaseFormsWithoutARequest() throws Exception {
        Document d = doc("la casa");
        add(d, "Ngrams", "la casa", "ngramSEQ", "string", "la casa");

        runPerDocument(pr("AnnotateWikiEntitiesPR", "annSetName", "Ngrams", "annType", "ngramSEQ",
                "feature", "string"), d);

        assertEquals(set("la casa=no"), spans(d, "Ngrams", "ngramSEQ", "wiki"));
    }
}
