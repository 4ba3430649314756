/*
 * STAND-IN for GATE's Inter_Annotator_Agreement plugin (gate.iaaplugin.IaaMain), which no
 * registry serves here, with only the three parameters that dranorel sets. Per document, for each
 * "Type->feature" pair of annTypesAndFeats and the two sets named in annSetsForIaa (key;response),
 * it hands the comparison to gate-core's gate.util.AnnotationDiffer with that feature significant.
 * Verbosity "0" prints only the totals over all documents, printed when the corpus has run; any
 * higher verbosity prints each document's counts too.
 */
package gate.iaaplugin;

import gate.AnnotationSet;
import gate.Controller;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ControllerAwarePR;
import gate.util.AnnotationDiffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IaaMain extends AbstractLanguageAnalyser implements ControllerAwarePR {

    String annSetsForIaa, annTypesAndFeats, verbosity;

    /** Each document's differ, per "Type->feature" pair. */
    Map<String, List<AnnotationDiffer>> differs;

    public String getAnnSetsForIaa() {
        return annSetsForIaa;
    }

    public void setAnnSetsForIaa(String sets) {
        annSetsForIaa = sets;
    }

    public String getAnnTypesAndFeats() {
        return annTypesAndFeats;
    }

    public void setAnnTypesAndFeats(String typesAndFeats) {
        annTypesAndFeats = typesAndFeats;
    }

    public String getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(String v) {
        verbosity = v;
    }

    public Resource init() {
        differs = new LinkedHashMap<String, List<AnnotationDiffer>>();
        return this;
    }

    public void execute() {
        String[] sets = annSetsForIaa.split(";");
        AnnotationSet keys = document.getAnnotations(sets[0]);
        AnnotationSet responses = document.getAnnotations(sets[1]);
        for (String pair : annTypesAndFeats.split(";")) {
            String[] typeAndFeat = pair.split("->");
            AnnotationDiffer differ = new AnnotationDiffer();
            differ.setSignificantFeaturesSet(Collections.singleton(typeAndFeat[1]));
            differ.calculateDiff(keys.get(typeAndFeat[0]), responses.get(typeAndFeat[0]));
            if (!differs.containsKey(pair)) {
                differs.put(pair, new ArrayList<AnnotationDiffer>());
            }
            differs.get(pair).add(differ);
            if (Integer.parseInt(verbosity) > 0) {
                print(document.getName() + " " + pair, differ);
            }
        }
    }

    static void print(String what, AnnotationDiffer d) {
        System.out.println(what + ": correct " + d.getCorrectMatches() + ", partial " + d.getPartiallyCorrectMatches()
                + ", missing " + d.getMissing() + ", spurious " + d.getSpurious()
                + "; precision " + d.getPrecisionStrict() + ", recall " + d.getRecallStrict()
                + ", F1 " + d.getFMeasureStrict(1.0));
    }

    public void controllerExecutionStarted(Controller c) {
        differs.clear();
    }

    public void controllerExecutionFinished(Controller c) {
        for (Map.Entry<String, List<AnnotationDiffer>> e : differs.entrySet()) {
            print("Total " + e.getKey(), new AnnotationDiffer(e.getValue()));
        }
    }

    public void controllerExecutionAborted(Controller c, Throwable t) {
    }
}
