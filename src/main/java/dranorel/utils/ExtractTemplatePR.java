package dranorel.utils;

import gate.Document;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;

import java.io.Serializable;

/**
 * Extracts the template attached to each 
 * document. EAch document needs a single 
 * template. For that reason, 
 * first of all you need to use an annotation
 * set with just a template inside.
 * 
 * The reason for having just a single template
 * per document is to treat each document as a
 * row in a table, where each column is like a slot
 * defined in the table.
 *
 */
public class ExtractTemplatePR 
extends AbstractLanguageAnalyser 
implements
ProcessingResource,
Serializable {

	/**
	 * getDocument and setDocument below use this field, so the document must be set through them
	 * before execute.
	 */
	Document document;
	public String annSetName; 
	ExtractTemplate extractor;
	
	/**
	 * Gets the target document (xml document)
	 * @return
	 */
	public Document getDocument() {
		return this.document;
	}

	/**
	 * Sets the target document
	 * @param d the xml document
	 */
	public void setDocument(Document d) {
		this.document = d;
	}
	
	/**
	 * gets the name of the annotation set where annotations
	 * are stored.
	 * @return
	 */
	public String getAnnSetName() {
		return annSetName;
	}

	/**
	 * Sets the name of the annotation set where annotations
	 * are read from.
	 * @param asn the annotation set name
	 */
	public void setAnnSetName(String asn) {
		this.annSetName = asn;
	}
    
    
        /**
         * A fresh extractor is made on each init; execute before init throws because extractor is
         * null.
         */
        public Resource init(){
            extractor = new ExtractTemplate();
            return this;
        }
        
        public void execute(){
        	// The set name is copied on every run so a change between documents takes effect. A
        	// null name makes processDocument throw.
        	extractor.setAnnSetName(this.getAnnSetName());        	
        	extractor.setDocument(this.getDocument());
        	
        	// Only prints to standard output; the document's annotations are not changed.
        	extractor.processDocument();
        }
	
	
}
