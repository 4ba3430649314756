package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This processing resource is used to remove
 * all those concepts from a gold standard which 
 * do not appear in the learnt concepts
 *
 */
public class KeepLearntConcepts
extends AbstractLanguageAnalyser 
implements
ProcessingResource,
Serializable {

	Corpus corpus;
	/**
	 * Collects learnt types across every document and every execute call until init or ReInit
	 * replaces it.
	 */
	TreeSet<String> annTypes;
	public String goldAS;
	public String learntAS;
	public String newGoldAS;
	
	/**
	 * sets the current corpus with documents 
	 * in it.
	 * @param c the current corpus
	 */
	public void setCorpus(Corpus c){
		this.corpus = c;
	}
	
	/**
	 * Gets the current corpus
	 * @return the current corpus
	 */
	public Corpus getCorpus(){
		return this.corpus;
	}
	
	public Resource init(){
		annTypes = new TreeSet();
		return this;
	}
	
	
	/**
	 * Discards all previously collected types.
	 */
	public void ReInit(){
		init();
	}
	
	public String getGoldAS(){
		return this.goldAS;
	}
	public void setGoldAS(String as){
		this.goldAS = as;
	}

	public String getLearntAS(){
		return this.learntAS;
	}
	public void setLearntAS(String as){
		this.learntAS = as;
	}	
	
	public String getNewGoldAS(){
		return this.newGoldAS;
	}
	public void setNewGoldAS(String as){
		this.newGoldAS = as;
	}	
	
	/**
	 * Types are gathered over the whole corpus before copying, so a gold type is kept in every
	 * document once it was learnt in any document.
	 */
	public void execute(){
		Corpus c = getCorpus();
		Iterator ite = c.iterator();
		while(ite.hasNext()){
			Document doc = (Document) ite.next();
			extractAnnTypes(doc);
		}
		ite = c.iterator();
		while(ite.hasNext()){
			Document doc = (Document) ite.next();
			copyAnnTypes(doc);
		}
	}
	
	/**
	 * Extracts the annotation types in a document
	 * @param doc the document
	 */
	public void extractAnnTypes(Document doc){
		
		AnnotationSet learntAnns;
		// An empty name selects the default set; a null name throws.
		if(learntAS.equals("")){
			learntAnns = doc.getAnnotations();
		}else{
			learntAnns = doc.getAnnotations(learntAS);
		}
		Iterator ite = learntAnns.iterator();
		while(ite.hasNext()){
			Annotation ann = (Annotation) ite.next();
			String type = ann.getType();
			annTypes.add(type);
		}
	}
	
	public void copyAnnTypes(Document doc){
		AnnotationSet goldAnns;
		if(goldAS.equals("")){
			goldAnns = doc.getAnnotations();
		}else{
			goldAnns = doc.getAnnotations(goldAS);
		}
		
		AnnotationSet newGoldAnns;
		// If newGoldAS names the same set as goldAS, annotations are added back into the set being
		// read.
		if(newGoldAS.equals("")){
			newGoldAnns = doc.getAnnotations();
		}else{
			newGoldAnns = doc.getAnnotations(newGoldAS);
		}
		Iterator ite = goldAnns.iterator();
		while(ite.hasNext()){
			Annotation ann = (Annotation) ite.next();
			String type = ann.getType();
			// Only gold annotations whose type was learnt reach newGoldAS; the gold set itself is
			// not altered.
			if(annTypes.contains(type)){
				newGoldAnns.add(ann);
			}
		}
	}
	
}
