/*
 * Turns mention annotations across a GATE corpus into Weka-readable rows and attribute
 * declarations. execute numbers each document in corpus order, stores that index as a document
 * feature under the docId name, and passes the document to process. process builds one
 * comma-separated row per mention: document index, annotation id, then one quoted value per
 * feature name, and it collects every distinct value per column. After the last document, execute
 * prints nominal attribute declarations built from those sets, followed by all rows.
 */
package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public class CreateClusteringInstances extends AbstractLanguageAnalyser
    implements ProcessingResource, Serializable {


	
	Document document;
	Corpus corpus;
	String inAnnSet;
	String annType;
	public String docId;
	/**
	 * Set once the first mention fixes the feature list; it is reset only by init or reinit, so a
	 * second execute without them keeps earlier rows and columns.
	 */
	boolean init;
	/**
	 * values[v] collects the distinct quoted values of the feature named by flist.get(v).
	 */
	TreeSet[] values;
	TreeSet docIds;
	TreeSet mentionIds;
	String text;
	/**
	 * Sorted feature names of the first mention seen; they define the columns for every later
	 * mention.
	 */
	ArrayList flist;
	
	public Document getDocument()
	{
	    return document;
	}
	
	public void setDocument( Document d )
	{
	    document = d;
	}
	
	public Corpus getCorpus()
	{
	    return corpus;
	}
	
	public void setCorpus( Corpus c )
	{
	    corpus = c;
	}
	
	public String getInAnnSet()
	{
	    return inAnnSet;
	}
	
	public void setInAnnSet( String as )
	{
	    inAnnSet = as;
	}
	
	public String getAnnType()
	{
	    return annType;
	}
	
	public void setAnnType( String at )
	{
	    annType = at;
	}
	
	
	public String getDocId()
	{
	    return docId;
	}
	
	public void setDocId( String id )
	{
	    docId = id;
	}
	
	//This method is called to initialiase() the PR
	public Resource init()
	{
	    init = false;
	    values = null;
	    flist = null;
	    mentionIds = null;
	    docIds = null;
	    text = "";
	    
	    return this;
	}
	
	//This method is called to reinitiase() the PR
	public Resource reinit()
	{
	    return init();
	}
	
	//This method is called to run() the PR
	public void execute()
	{
	    
	     
            Iterator ite = corpus.iterator();
	    int doc_num = 0;

	    while( ite.hasNext() ) {
		Document doc = (Document) ite.next();
		FeatureMap fm_doc = doc.getFeatures();
		// The index is stored as text, 0 for the first document; process reads it back through the
		// same feature name.
		fm_doc.put( this.getDocId(), doc_num+"" );
		doc_num++;
		
		this.process( doc );

	    }


	    // These sets are created on the first mention, so a corpus without mentions prints nothing.
	    if( docIds == null ) {
		return;
	    }
	    Iterator iteVal = docIds.iterator();
	    String declaration = "@attribute doc_ids {";
	    while( iteVal.hasNext() ) {
		
		String val = (String) iteVal.next();

		declaration += val + ",";
	    }
	    // Drops the trailing comma; each set holds at least one value here, because every mention
	    // adds to all of them.
	    declaration = declaration.substring( 0, declaration.length()-1 )
		+ "}";
	    System.out.println( declaration );
	    
	    
	    iteVal = mentionIds.iterator();
	    declaration = "@attribute value_mention_ids {";
	    while( iteVal.hasNext() ) {
		
		String val = ((Integer) iteVal.next()).toString();

		declaration += val + ",";
	    }
	    declaration = declaration.substring( 0, declaration.length()-1 )
		+ "}";
	    System.out.println( declaration );

	    
	    	    



	    for( int v=0;v<values.length;v++ ) {
		
		iteVal = values[v].iterator();
		declaration = "@attribute value_" + v + " {";
		
		while( iteVal.hasNext() ) {
		    
		    String val = (String) iteVal.next();
		    
		    declaration += val + ",";
		}
		declaration = declaration.substring( 0, declaration.length()-1 )
		    + "}";
		
		System.out.println( declaration );
	    }
	
	    System.out.println( text );
	}
	
	public void process( Document doc )
	{

	    FeatureMap fm_doc = doc.getFeatures();
	    String doc_id = (String) fm_doc.get( this.getDocId() );

	    AnnotationSet mentions;
	    if( this.getInAnnSet().equals("") ) {
		mentions = doc.getAnnotations();
	    }
	    else {
		mentions = doc.getAnnotations( this.getInAnnSet() );
	    }
	    
	    mentions = mentions.get( this.getAnnType() );
	    Iterator ite = mentions.iterator();
	    while( ite.hasNext() ) {
		
		Annotation mention = (Annotation) ite.next();
		FeatureMap fm = mention.getFeatures();
		
		Integer mentionId = mention.getId();

		
		if( !init ) {
		    
		    // Features this first mention lacks are never written; a feature it has that a later
		    // mention lacks is written as 'NULL'.
		    flist = new ArrayList( fm.keySet() );

		    Collections.sort( flist );

		    values = new TreeSet[flist.size()];

		    for( int v=0;v<flist.size();v++ ) {
			values[v] = new TreeSet();
		    }
		    
		    docIds = new TreeSet();
		    mentionIds = new TreeSet();

		    init = true;
		}
		

		String line = doc_id + "," + mentionId + ",";

		docIds.add( doc_id );
		mentionIds.add( mentionId );

		for( int f=0;f<flist.size();f++ ) {
		    
		    String fname = (String) flist.get( f );
		    
		    String fval;
		    if( fm.containsKey( fname ) ) {
			// A non-String feature value is written as its text, e.g. 3 gives '3'.
			fval = String.valueOf(fm.get(fname));
		    }
		    else {
			fval = "NULL";
		    }


		    //se nao formatar corretamente o Weka nao le
		    fval = fval.replaceAll( "\\p{Cntrl}", "" );

		   

		    // Wraps the value in a quote character it does not contain where possible. For
		    // example, a"b becomes 'a"b', and a"b'c becomes 'a"b\'c'.
		    if (fval.contains("\"")) fval = "'" + fval.replace("'", "\\'") + "'";
		    else if (fval.contains("'")) fval = "\"" + fval + "\"";
		    else fval = "'" + fval + "'";


		    values[f].add( fval );
		    line += fval + ",";
		}

		// Removes the comma after the last value.
		line = line.substring( 0, line.length() - 1 );

		text += line + "\n";
		
	    }




	}

 }
