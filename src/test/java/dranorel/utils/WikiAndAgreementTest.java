package dranorel.utils;

import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.out;
import static dranorel.TestDocs.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gate.Annotation;
import gate.Document;
import gate.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.WikipediaStandIn;

/** AnnotateWikiEntitiesPR against the Wikipedia stand-in, and ComputeHumanAutomaticIAA. */
public class WikiAndAgreementTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the two tests share no
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void writeIso(Document d, File dir, String name) throws Exception {
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "ISO-8859-1");
        // toXml declares UTF-8, so the declaration is rewritten to match the ISO-8859-1 bytes;
        // otherwise a parser would misread the single byte for "á" in "Atlántida".
        w.write(d.toXml().replace("encoding='UTF-8'", "encoding='ISO-8859-1'"));
        w.close();
    }

    static Document ngrams(String text, String... forms) throws Exception {
        Document d = doc(text);
        for (String form : forms) {
            add(d, "Ngrams", form, "ngramSEQ", "string", form);
        }
        return d;
    }

    static TreeSet<String> wiki(File f) throws Exception {
        // Reads the document back in the same ISO-8859-1 encoding that writeIso used.
        Document d = Factory.newDocument(f.toURI().toURL(), "ISO-8859-1");
        TreeSet<String> found = new TreeSet<String>();
        for (Annotation a : d.getAnnotations("Ngrams").get("ngramSEQ")) {
            // Pairs such as "Madrid=yes" make a missing wiki feature show up as "Madrid=null".
            found.add(a.getFeatures().get("string") + "=" + a.getFeatures().get("wiki"));
        }
        return found;
    }

    @Test
    public void wikiEntitiesAreMarkedAsTheTitlesSay() throws Exception {
        File titles = tmp.newFile("titles.txt");
        // Titles use underscores for spaces, so "Juan Carlos" is expected to count as found.
        Files.write(titles.toPath(), "Madrid\nJuan_Carlos\n".getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, which the next lines read back for the proxy
        // settings.
        HttpServer wikipedia = WikipediaStandIn.start(0, titles);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", "" + wikipedia.getAddress().getPort());
        File in = tmp.newFolder("in");
        // Only the path is built; the folder itself is not created here.
        File outDir = new File(tmp.getRoot(), "out");
        writeIso(ngrams("Madrid y Juan Carlos en casa.", "Madrid", "Juan Carlos", "casa"), in, "one.xml");
        writeIso(ngrams("La Atl\u00e1ntida y Madrid.", "Atl\u00e1ntida", "Madrid"), in, "two.xml");
        // The finally block stops the server and clears the proxy even if main throws, so later
        // HTTP calls in the JVM don't go to a closed port.
        try {
            AnnotateWikiEntitiesPR.main(new String[] {in.getAbsolutePath(), outDir.getAbsolutePath()});
        } finally {
            wikipedia.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        assertEquals(new TreeSet<String>(java.util.Arrays.asList("Juan Carlos=yes", "Madrid=yes", "casa=no")),
                wiki(new File(outDir, "one.xml")));
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("Atl\u00e1ntida=no", "Madrid=yes")),
                wiki(new File(outDir, "two.xml")));
    }

    @Test
    public void agreementTotalsOverTheCorpus() throws Exception {
        File corpus = tmp.newFolder("corpus");
        // The human Mentions are in the default set; the grammar writes them into "sms_Mention".
        Document d = doc("Juan vive en Madrid.");
        add(d, "", "Juan", "Mention", "type", "PER");
        add(d, "", "Madrid", "Mention", "type", "LOC");
        add(d, "CLUSTERS", "Juan", "Mention", "type", "Person");
        add(d, "CLUSTERS", "Madrid", "Mention", "type", "Person");
        write(d, corpus, "one.xml");
        d = doc("Ana llega.");
        add(d, "", "Ana", "Mention", "type", "PER");
        add(d, "CLUSTERS", "Ana", "Mention", "type", "Person");
        write(d, corpus, "two.xml");
        // Arguments in order: corpus, grammar, ANNIE plugin folder, agreement plugin folder, each
        // resolved from the working directory.
        final String[] args = {corpus.getAbsolutePath(), new File("examples/mentions.jape").getAbsolutePath(),
                new File("stubs/plugins/ANNIE").getAbsolutePath(),
                new File("stubs/plugins/Inter_Annotator_Agreement").getAbsolutePath()};

        String printed = out(new dranorel.TestDocs.Job() {
            public void run() {
                ComputeHumanAutomaticIAA.main(args);
            }
        });

        // Over both documents there are three key and three response Mentions with two correct, so
        // strict precision, recall and F1 are each 2/3. On failure the whole output is shown.
        assertTrue(printed, printed.contains("Total Mention->type: correct 2, partial 0, missing 1, spurious 1; "
                + "precision " + 2.0 / 3 + ", recall " + 2.0 / 3 + ", F1 " + 2.0 / 3));
    }
}
