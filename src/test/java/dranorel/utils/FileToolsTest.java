package dranorel.utils;

import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.out;
import static dranorel.TestDocs.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gate.Document;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DumpToXML, StatSignificance and TransformIntoCarrotInput through their mains. */
public class FileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpToXmlRewritesXmlFilesWithTheSetInline() throws Exception {
        File in = tmp.newFolder("in");
        File outDir = tmp.newFolder("out");
        Document d = doc("Juan en Lima");
        add(d, "gold", "Lima", "Place");
        write(d, in, "a.xml");
        Files.write(new File(in, "notes.txt").toPath(), "plain".getBytes("UTF-8"));

        DumpToXML.main(new String[] {in.getAbsolutePath(), outDir.getAbsolutePath(), "UTF-8", "gold"});

        assertArrayEquals(new String[] {"a.xml"}, outDir.list());
        String xml = new String(Files.readAllBytes(new File(outDir, "a.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.matches("(?s).*Juan en <Place [^>]*>Lima</Place>.*"));
    }

    private String significance(String rows) throws Exception {
        final File scores = tmp.newFile();
        Files.write(scores.toPath(), rows.getBytes("UTF-8"));
        return out(new dranorel.TestDocs.Job() {
            public void run() {
                StatSignificance.main(new String[] {scores.getAbsolutePath()});
            }
        }).trim();
    }

    @Test
    public void statSignificanceComparesColumnsTwoAndFive() throws Exception {
        // Column 2 (after the id) is far above column 5 in every row; columns 0, 1, 3, 4 are noise.
        assertEquals("true", significance("a 9 9 0.90 9 9 0.10\nb 1 1 0.80 1 1 0.11\n"
                + "c 5 5 0.85 5 5 0.12\n\nd 7 7 0.95 7 7 0.10\ne 3 3 0.88 3 3 0.13\n"));
        assertEquals("false", significance("a 9 9 0.50 9 9 0.51\nb 1 1 0.40 1 1 0.39\n"
                + "c 5 5 0.60 5 5 0.61\nd 7 7 0.55 7 7 0.54\ne 3 3 0.45 3 3 0.46\n"));
    }

    @Test
    public void carrotInputKeepsAsciiAndEscapesMarkup() throws Exception {
        final File dir = tmp.newFolder("wiki");
        Files.write(new File(dir, "p1").toPath(), "Caf\u00e9 & <b>bar</b>\nend".getBytes("UTF-8"));

        String printed = out(new dranorel.TestDocs.Job() {
            public void run() {
                TransformIntoCarrotInput.main(new String[] {dir.getAbsolutePath()});
            }
        });

        assertEquals("<document id=\"p1\">\n<title>cospedal</title>\n<url>http://es.wikipedia.org</url>\n"
                + "<snippet>Caf &amp; &lt;b&gt;bar&lt;/b&gt;end</snippet>\n</document>\n\n", printed);
    }
}
