import static dranorel.TestDocs.add;
import static dranorel.TestDocs.doc;
import static dranorel.TestDocs.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gate.Annotation;
import gate.Document;
import gate.Gate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** DumpAnnotatedDocuments, Test with ListSentStructure, and Utils.noOverlappingAnnotation. */
public class DocumentListingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String DOCUMENT = "gate.corpora.DocumentImpl";

    @org.junit.Test
    public void dumpWritesTheSmsSetInlineInIso88591() throws Exception {
        Document d = doc("Vive en Bogot\u00e1 hoy.");
        add(d, "sms", "Bogot\u00e1", "Place", "kind", "city");
        add(d, "", "hoy", "Date");
        File in = write(d, tmp.getRoot(), "in.xml");
        File out = new File(tmp.getRoot(), "out.xml");
        String relative = new File("").getAbsoluteFile().toPath().relativize(in.toPath()).toString();

        DumpAnnotatedDocuments.main(new String[] {relative, out.getAbsolutePath()});

        String xml = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(xml, xml.matches("(?s).*<Place [^>]*kind=\"city\"[^>]*>Bogot\u00e1</Place>.*"));
        assertFalse(xml, xml.contains("<Date"));
    }

    @org.junit.Test
    public void testListsTheNormsOfEachSentence() throws Exception {
        Document d = doc("Ab cd ef. Gh");
        add(d, "", "Ab cd ef.", "Sentence");
        add(d, "", "Ab", "Token", "norm", "ab");
        add(d, "", "cd", "Token");
        add(d, "", "ef", "Token", "norm", "ef");
        add(d, "", "e", 6, "Token", "norm", "e");
        add(d, "", "Gh", "Token", "norm", "gh");
        write(d, new File(tmp.getRoot(), "in"), "a.xml");
        // A broken .docx fails to load, whether it is listed before or after a.xml.
        Files.write(new File(tmp.getRoot(), "in/b.docx").toPath(), "PK\3\4broken".getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "sentences.txt");
        int loaded = Gate.getCreoleRegister().getLrInstances(DOCUMENT).size();

        Test.main(new String[] {new File(tmp.getRoot(), "in").getAbsolutePath(), out.getAbsolutePath()});

        assertEquals(Arrays.asList(" ab null ef"), Files.readAllLines(out.toPath()));
        assertEquals(loaded, Gate.getCreoleRegister().getLrInstances(DOCUMENT).size());
    }

    @org.junit.Test
    public void noOverlappingAnnotationKeepsTheEnclosingAndTheMention() throws Exception {
        Document d = doc("abcdefghij");
        add(d, "", "abcde", "Token");
        Integer mention = add(d, "", "abcde", "Mention");
        add(d, "", "abc", "Token");
        add(d, "", "efgh", "Lookup");
        Integer last = add(d, "", "ij", "Token");
        List<Annotation> all = new ArrayList<Annotation>(d.getAnnotations());

        List<Annotation> kept = Utils.noOverlappingAnnotation(new ArrayList<Annotation>(all));

        Integer[] ids = new Integer[kept.size()];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = kept.get(k).getId();
        }
        assertArrayEquals(new Integer[] {mention, last}, ids);
    }
}
