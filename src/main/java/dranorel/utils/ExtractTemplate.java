package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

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
public class ExtractTemplate {

	public Document document;
	public String annSetName; 
	
	/**
	 * Gets the target document (xml document)
	 * @return
	 */
	public Document getDocument() {
		return document;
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
	 * processes the document printing all the 
	 * slots and values for the document.
	 */
	public void processDocument(){
		Document doc = getDocument();
		// Annotation offsets index this string directly when reading slot values.
		String dc = doc.getContent().toString();
		AnnotationSet all;
		// An empty name selects the default annotation set.
		if(getAnnSetName().equals("")){
			all = doc.getAnnotations();
		}else{
			all = doc.getAnnotations(getAnnSetName());
		}
		Set<String> types = all.getAllTypes();
		// get the string list
		ArrayList<String> list = new ArrayList<String>(types);
		// sort it out
		Collections.sort(list);
		// process each type
		for(int t = 0; t < list.size(); t++){
			String type = list.get(t);
			AnnotationSet anns = all.get(type);
			// Values within one type follow the set's iteration order, which is not guaranteed to
			// follow text order.
			Iterator ite = anns.iterator();
			System.out.print(type + ": ");
			int count = 0;
			while(ite.hasNext()){
				Annotation ann = (Annotation) ite.next();
				Long start = ann.getStartNode().getOffset();
				Long end = ann.getEndNode().getOffset();
				String value = dc.substring(start.intValue(), end.intValue());
				// Values of one type are joined with "; ", for example "Price: 10; 12"; a type
				// with no annotations prints just its name.
				if(count == 0){
					System.out.print(value);
				}else{
					System.out.print("; " + value);
				}
				count++;
			}
			System.out.println();
		}
	}
}
