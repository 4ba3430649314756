/*
 * Measures agreement, for every document in a directory, between the annotations produced by a
 * JAPE grammar and those in the "CLUSTERS" set. evaluateCorpus registers the two plugin
 * directories and builds a pipeline that runs the grammar and then the agreement tool. It loads
 * each file into one corpus and executes the pipeline once over it.
 */
package dranorel.utils;

import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.SerialAnalyserController;

import java.io.File;
import java.net.URL;

public class ComputeHumanAutomaticIAA {

    public static void main(String[] args) {
        // The arguments are, in order: corpus directory, grammar file, ANNIE plugin directory and
        // agreement plugin directory.
        evaluateCorpus(args[0], args[1], args[2], args[3]);
    }

    public static void evaluateCorpus(String loc, String japeLoc, String loadANNIE, String loadIAA) {
        try {
            Gate.init();
            Gate.getCreoleRegister().registerDirectories(new URL("file:///" + new File(loadANNIE).getAbsolutePath()));
            Gate.getCreoleRegister().registerDirectories(new URL("file:///" + new File(loadIAA).getAbsolutePath()));
            SerialAnalyserController controller = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
            FeatureMap jape_fm = Factory.newFeatureMap();
            jape_fm.put("grammarURL", new URL("file:///" + new File(japeLoc).getAbsolutePath()));
            ProcessingResource jape = (ProcessingResource) Factory.createResource("gate.creole.Transducer", jape_fm);
            // The grammar is added before the agreement tool, so its output exists when agreement
            // is computed on each document.
            controller.add(jape);
            // The grammar's output goes into the "sms_Mention" set, the human side of the agreement.
            jape.setParameterValue("outputASName", "sms_Mention");
            ProcessingResource iaa = (ProcessingResource) Factory.createResource("gate.iaaplugin.IaaMain");
            controller.add(iaa);
            iaa.setParameterValue("annSetsForIaa", "sms_Mention;CLUSTERS");
            // Only Mention annotations are compared, on their "type" feature.
            iaa.setParameterValue("annTypesAndFeats", "Mention->type");
            iaa.setParameterValue("verbosity", "2");

            Corpus c = Factory.newCorpus("");
            File inDir = new File(loc);
            File[] files = inDir.listFiles();
            for (int f = 0; f < files.length; f++) {
                Document doc = Factory.newDocument(new URL("file:///" + files[f].getAbsolutePath()));
                c.add(doc);
            }
            controller.setCorpus(c);
            controller.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
