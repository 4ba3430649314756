import gate.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Utils {

    // Removes annotations overlapping across types: in offsetSizeComparator order, an annotation
    // is kept only when it overlaps none kept before it, so the enclosing or longer one, and a
    // Mention at equal span, wins.
    public static ArrayList<Annotation> noOverlappingAnnotation(ArrayList<Annotation> inputList) {

        ArrayList<Annotation> outList = new ArrayList<Annotation>();
        ArrayList<Annotation> sorted = new ArrayList<Annotation>(inputList);
        Collections.sort(sorted, offsetSizeComparator);
        for (Annotation a : sorted) {
            // Kept annotations are sorted and apart, so only the last one can overlap a later one.
            if (outList.isEmpty() || !a.overlaps(outList.get(outList.size() - 1))) {
                outList.add(a);
            }
        }
        return outList;
    }

    /**
     * Prints type, start and end offset, one annotation per line.
     */
    public static void listAnnotations(ArrayList<Annotation> inputList) {
        for (Annotation s : inputList) {
            System.out.println(s.getType() + " " + s.getStartNode().getOffset() + " " + s.getEndNode().getOffset());
        }

    }
    // Orders by start offset, then longer annotations first, then "Mention" first.
    public static Comparator offsetSizeComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            Annotation a1 = (Annotation) o1;
            Annotation a2 = (Annotation) o2;
            String t1 = a1.getType();
            String t2 = a2.getType();
            Long d1 = a1.getStartNode().getOffset();
            Long d2 = a2.getStartNode().getOffset();
            int comp = d1.compareTo(d2);
            if (comp == 0) {
                Long e1 = a1.getEndNode().getOffset();
                Long e2 = a2.getEndNode().getOffset();
                // Operands reversed so the larger end sorts first, e.g. [3,9] before [3,5].
                int res = e2.compareTo(e1);
                if (res == 0) {
                    // At equal span a Mention sorts first; two Mentions or two other types
                    // compare equal, and Collections.sort keeps their relative order because it
                    // is stable.
                    if (t1.equals("Mention") && !t2.equals("Mention")) {
                        return -1;
                    } else {
                        if (t2.equals("Mention") && !t1.equals("Mention")) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
                return res;
            }
            return comp;
        }
    };
}
