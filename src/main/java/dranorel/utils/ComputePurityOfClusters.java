/*
 * Scores how well cluster annotations match gold annotations in GATE documents, as purity, inverse
 * purity and their harmonic mean. processDocument is called once per document after the six init
 * methods and adds to shared count tables: a first pass pairs each mention with a cluster and one
 * gold annotation over its span, and a second pass pairs each gold annotation with its cluster
 * when that cluster holds a mention. The query methods then read those tables row by row over the
 * sorted cluster and concept names. main repeats this for numbered runs of input files and
 * averages the scores over the runs.
 */
package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class ComputePurityOfClusters
{

    /**
     * Configuration read by processDocument; each name must be set, since an empty string selects
     * the document's default annotation set and a null would fail on equals.
     */
    public Document document;
    public String clusterAnnSet;
    public String goldAnnSet;
    public String mentionType;
    public String inClusterSet;
    public String inCluster;
    public String clusterFeature;
    
    /**
     * Mention counts keyed "cluster#concept", filled by the first pass of processDocument.
     */
    Hashtable clusterTable;
    /**
     * Gold annotation counts keyed "concept#cluster", filled by the second pass; only gold
     * annotations whose cluster also holds a mention are counted.
     */
    Hashtable conceptTable;
    
    /**
     * Sorted name sets; every loop below walks them in this order, which decides ties in the
     * best-fit methods.
     */
    TreeSet concepts;
    TreeSet clusters;
    
    
    /**
     * Count of every gold annotation per type, matched to a cluster or not.
     */
    Hashtable countConcepts;
    /**
     * Mentions per cluster that found a gold annotation; this always equals the cluster's row sum
     * in clusterTable, because both are raised together.
     */
    Hashtable countClusters;
    

    public Document getDocument() {
	return document;	
    }
    
    public void setDocument( Document d ) {
	document = d;
    }
    
    public String getClusterAnnSet() {
	return clusterAnnSet;
    }
    
    public void setClusterAnnSet( String as ) {
	clusterAnnSet = as;
    }

    public String getGoldAnnSet() {
	return goldAnnSet;
    }
    
    public void setGoldAnnSet( String gas ) {
	goldAnnSet = gas;
    }
    
    public String getMentionType() {
	return mentionType;
    }
    
    public void setMentionType( String mt ) {
	mentionType = mt;
    }
    
    public String getInClusterSet() {
	return inClusterSet;
    }
    
    public void setInClusterSet( String ics ) {
	inClusterSet = ics;
    }

    public String getInCluster() {
	return inCluster;
    }
    
    public void setInCluster( String ic ) {
	inCluster = ic;
    }

    public String getClusterFeature() {
	return clusterFeature;
    }
    
    public void setClusterFeature( String cf ) {
	clusterFeature = cf;
    }





    /**
     * Each of these six must run before processDocument, which uses the tables and sets without
     * null checks; main calls all of them at the start of every run so counts do not carry over
     * between runs.
     */
    public void initClusterTable() {
	clusterTable = new Hashtable();
    }

    public void initConceptTable() {
	conceptTable = new Hashtable();
    }


    public void initConcepts() {
	concepts = new TreeSet();
    }

    public void initClusters() {
	clusters = new TreeSet();
    }

    public void initCountConcepts() {
	countConcepts = new Hashtable();
    }

    public void initCountClusters() {
	countClusters = new Hashtable();
    }








    /**
     * Raises the stored count by one, starting from 0 for a new key; for example, a third call
     * with the same concept stores 3.
     */
    public void updateCountConcepts( String concept ) {
	int val = 0;
	if( countConcepts.containsKey( concept ) ) {
	    val = (Integer) countConcepts.get( concept );
	}
	val += 1;
	countConcepts.put( concept, new Integer( val ) );
    }


    public void updateCountClusters( String cluster ) {
	int val = 0;
	if( countClusters.containsKey( cluster ) ) {
	    val = (Integer) countClusters.get( cluster );
	}
	val += 1;
	countClusters.put( cluster, new Integer( val ) );
    }




    /**
     * A cluster with no counted mention, such as one added only by the second pass, gives 0.
     */
    public int getCountCluster( String cluster ) {
	if( !countClusters.containsKey( cluster ) ) {
	    return 0;
	}
	return (Integer) countClusters.get( cluster );
    }


    /**
     * Every name in concepts has an entry here, because the first pass only adds types of gold
     * annotations and the second pass counts each gold annotation whose type it adds.
     */
    public int getCountConcept( String concept ) {
	return (Integer) countConcepts.get( concept );
    }








    /**
     * Adds one document's counts to the shared tables without clearing them, so calling it for
     * several documents accumulates totals over all of them.
     */
    public void processDocument() {

	Document doc = this.getDocument();
	
	AnnotationSet inClusters;
	// An empty set name selects the document's default annotation set; the cluster and gold set
	// names below follow the same rule.
	if( this.getInClusterSet().equals("") ) {
	    inClusters = doc.getAnnotations();
	}
	else {
	    inClusters = doc.getAnnotations( this.getInClusterSet() );
	}


	AnnotationSet outClusters;
	if( this.getClusterAnnSet().equals( "" ) ) {
	    outClusters = doc.getAnnotations();
	}
	else {
	    outClusters = doc.getAnnotations( this.getClusterAnnSet() );
	}


	AnnotationSet goldSet;
	if( this.getGoldAnnSet().equals( "" ) ) {
	    goldSet = doc.getAnnotations();
	}
	else {
	    goldSet = doc.getAnnotations( this.getGoldAnnSet() );
	}


	// Clusters come from the in-cluster set and mentions from the cluster set, each selected by
	// its configured annotation type.
	AnnotationSet inClusterTypes = inClusters.get( this.getInCluster() );
	
	AnnotationSet outClusterTypes = outClusters.get( this.getMentionType() );

	Iterator iteOut = outClusterTypes.iterator();
	while( iteOut.hasNext() ) {

	    Annotation mention = (Annotation) iteOut.next();

	    Long startM = mention.getStartNode().getOffset();
	    Long endM = mention.getEndNode().getOffset();

	    //A mention must be contained on just one cluster. Get it
	    AnnotationSet auxClusters = inClusterTypes.get( this.getInCluster(), startM, endM );
	    if( auxClusters.isEmpty() ) {
		//Should not happen. Mentions must be contained on clusters.
		System.out.println( "ERROR IN OUT/IN MAPPING" );
	    }
	    else{

		// When several clusters are found over the span, only the first one the iterator returns
		// is used; its clusterFeature value names the cluster.
		Annotation cluster = auxClusters.iterator().next();
		FeatureMap clustfm = cluster.getFeatures();
		String type = (String) clustfm.get( this.getClusterFeature() );

		//Find a gold annotation for this mention.
		AnnotationSet auxGold = goldSet.get( startM, endM );
		// A mention with no gold annotation over its span is skipped entirely, so it counts toward
		// neither the cluster total nor the purity denominator.
		if( auxGold.isEmpty() ) {
		}
		else{
		    // Any annotation type in the gold set can serve as the concept; with several
		    // candidates only the first returned is used.
		    Annotation concept = auxGold.iterator().next();
		    String gold = concept.getType();
		    concepts.add( gold );
		    clusters.add( type );

		    // Raised together with the clusterTable entry below, which keeps getCountCluster equal
		    // to getClusterCount for every cluster.
		    updateCountClusters( type );

		    // For example, a mention in cluster 3 over a gold annotation of type Person gives the
		    // key 3#Person.
		    String key = type + "#" + gold;

		    Integer count;

		    if( clusterTable.containsKey( key ) ) {
			count = (Integer) clusterTable.get( key );
		    }
		    else {
			count = 0;
		    }
		    count = count + 1;

		    System.out.println(doc.getName() + " type x gold- " + type + " - " + gold);

		    clusterTable.put( key, new Integer( count ) );
		}
	    }
	}







	// Second pass: every gold annotation, of any type, is counted in countConcepts before the
	// cluster lookup, so unmatched ones still raise the concept total used by
	// bestPrecisionConcept.
	Iterator iteGold = goldSet.iterator();
	while( iteGold.hasNext() ) {

	    Annotation goldAnn = (Annotation) iteGold.next();

	    Long startG = goldAnn.getStartNode().getOffset();
	    Long endG = goldAnn.getEndNode().getOffset();
	    String gold = goldAnn.getType();

	    concepts.add( gold );
	    
	    updateCountConcepts( gold );

	    //A gold annotation must be contained on just one cluster. Get it
	    AnnotationSet auxClusters = inClusterTypes.get( this.getInCluster(), startG, endG );
	    if( auxClusters.isEmpty() ) {
	    }
	    else{

		Annotation cluster = auxClusters.iterator().next();

		// The cluster's own span, not the gold span, is searched for a mention, so any mention
		// inside that cluster qualifies.
		Long startC = cluster.getStartNode().getOffset();
		Long endC = cluster.getEndNode().getOffset();

		FeatureMap clustfm = cluster.getFeatures();
		String type = (String) clustfm.get( this.getClusterFeature() );


		//Find a mention for this gold.
		AnnotationSet auxMention = outClusterTypes.get( startC, endC );
		if( auxMention.isEmpty() ) {
		}
		else{
		    
		    // A cluster added only here has no countClusters entry, so getCountCluster gives 0 for
		    // it.
		    clusters.add( type );

		    
		    String key = gold + "#" + type;

		    Integer count;

		    if( conceptTable.containsKey( key ) ) {
			count = (Integer) conceptTable.get( key );
		    }
		    else {
			count = 0;
		    }
		    count = count + 1;
		    
		    System.out.println(doc.getName() + " gold x type - " + gold + " - " + type);

		    conceptTable.put( key, new Integer( count ) );
		} 
	    }
	}

    }
    

    /**
     * Prints every cluster and concept pair with its mention count, pairs with 0 included, ordered
     * by cluster and then concept.
     */
    public void showClusterConcept() {

	Object[] concept_list = concepts.toArray();
	Object[] cluster_list = clusters.toArray();

	for( int clust=0;clust<cluster_list.length;clust++ ) {

	    String cluster = (String) cluster_list[clust];

	    for( int conc=0;conc<concept_list.length;conc++ ) {

		String concept = (String) concept_list[conc];

		String key = cluster + "#" + concept;

		int val;
		if( clusterTable.containsKey( key ) ) {
		    val = (Integer) clusterTable.get( key );
		}
		else {
		    val = 0;
		}

            System.out.println( key + "\t" + val );
	    }
	}
    }



    /**
     * Prints the gold-side count of every pair as concept#cluster, still grouped by cluster in the
     * outer loop.
     */
    public void showConceptCluster() {

	Object[] concept_list = concepts.toArray();
	Object[] cluster_list = clusters.toArray();

	for( int clust=0;clust<cluster_list.length;clust++ ) {

	    String cluster = (String) cluster_list[clust];

	    for( int conc=0;conc<concept_list.length;conc++ ) {

		String concept = (String) concept_list[conc];

		String key = concept + "#" + cluster;

		int val;
		if( conceptTable.containsKey( key ) ) {
		    val = (Integer) conceptTable.get( key );
		}
		else {
		    val = 0;
		}

	    System.out.println( key + "\t" + val );

	    }
	}
    }




  
    /**
     * Sums clusterTable over all pairs, which covers every entry because each key's names are in
     * both sets; the result is the number of mentions that found a gold annotation.
     */
    public int elementsClusterConcept() {

	int res = 0;

	Object[] concept_list = concepts.toArray();
	Object[] cluster_list = clusters.toArray();

	for( int clust=0;clust<cluster_list.length;clust++ ) {

	    String cluster = (String) cluster_list[clust];

	    for( int conc=0;conc<concept_list.length;conc++ ) {

		String concept = (String) concept_list[conc];

		String key = cluster + "#" + concept;

		int val;
		if( clusterTable.containsKey( key ) ) {
		    val = (Integer) clusterTable.get( key );
		}
		else {
		    val = 0;
		}

		res += val;
	    }
	}

	return res;

    }



    


/**
 * Same sum over conceptTable: the number of gold annotations whose cluster holds a mention.
 */
public int elementsConceptCluster() {

	int res = 0;

	Object[] concept_list = concepts.toArray();
	Object[] cluster_list = clusters.toArray();

	for( int clust=0;clust<cluster_list.length;clust++ ) {

	    String cluster = (String) cluster_list[clust];

	    for( int conc=0;conc<concept_list.length;conc++ ) {

		String concept = (String) concept_list[conc];

		String key = concept + "#" + cluster;

		int val;
		if( conceptTable.containsKey( key ) ) {
		    val = (Integer) conceptTable.get( key );
		}
		else {
		    val = 0;
		}

		res += val;
	    }
	}

	return res;

    }




    /**
     * Row sum of conceptTable for one concept, meaning its gold annotations that reached a cluster
     * with a mention; it can be below getCountConcept, which also counts unmatched ones.
     */
    public int getConceptCount( String concept ) {
	
	int res = 0;

	Object[] cluster_list = clusters.toArray();


	    for( int clust=0;clust<cluster_list.length;clust++ ) {

		String cluster = (String) cluster_list[clust];

		String key = concept + "#" + cluster;

		int val;
		if( conceptTable.containsKey( key ) ) {
		    val = (Integer) conceptTable.get( key );
		}
		else {
		    val = 0;
		}

		res += val;
	    }
	
	
	return res;
    }




    /**
     * Row sum of clusterTable for one cluster, equal to getCountCluster for that cluster.
     */
    public int getClusterCount( String cluster ) {

	int res = 0;


	
	Object[] concept_list = concepts.toArray();
	
	for( int conc=0;conc<concept_list.length;conc++ ) {
	    
	    String concept = (String) concept_list[conc];
	    
	    String key = cluster + "#" + concept;
	    
	    int val;
	    if( clusterTable.containsKey( key ) ) {
		val = (Integer) clusterTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    res += val;
	}

	

    return res;
}






    /**
     * Returns the cluster with the highest gold count for the concept. Because >= is used, a tie
     * goes to the later name in sorted order: counts A=3 and B=3 give B. If every count is 0 the
     * last cluster is returned, and "NULL" only when there are no clusters.
     */
    public String bestFitForConceptCluster( String concept ) {

	int max = 0;
	String best_cluster = "NULL";

	Object[] cluster_list = clusters.toArray();

	for( int clus=0;clus<cluster_list.length;clus++ ) {
	    
	    String cluster = (String) cluster_list[clus];

	    String key = concept + "#" + cluster;

	    int val;
	    if( conceptTable.containsKey( key ) ) {
		val = (Integer) conceptTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
		best_cluster = cluster;
	    }
	}

	return best_cluster;
    }






    /**
     * Same scan as bestFitForConceptCluster, but returns the highest count itself, or 0 when there
     * are no clusters.
     */
    public int bestFitForConcept( String concept ) {

	int max = 0;

	Object[] cluster_list = clusters.toArray();

	for( int clus=0;clus<cluster_list.length;clus++ ) {
	    
	    String cluster = (String) cluster_list[clus];

	    String key = concept + "#" + cluster;

	    int val;
	    if( conceptTable.containsKey( key ) ) {
		val = (Integer) conceptTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
	    }
	}

	return max;
    }





    /**
     * Best count divided by the concept's gold total. For example, 6 of a concept's 10 gold
     * annotations in one cluster gives 0.6.
     */
    public double bestPrecisionConcept( String concept ) {

	int max = 0;

	Object[] cluster_list = clusters.toArray();

	for( int clus=0;clus<cluster_list.length;clus++ ) {
	    
	    String cluster = (String) cluster_list[clus];

	    String key = concept + "#" + cluster;

	    int val;
	    if( conceptTable.containsKey( key ) ) {
		val = (Integer) conceptTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
	    }
	}

	double res;
	// The denominator counts all gold annotations of the concept, matched or not, so the result
	// stays between 0 and 1.
	double aux = this.getCountConcept( concept );
	res = (double) max / aux;

	return res;
    }









  /**
   * Highest mention count of any one concept within this cluster, or 0 when there are no concepts.
   */
  public int bestFitForCluster( String cluster ) {

	int max = 0;

	Object[] concept_list = concepts.toArray();

	for( int conc=0;conc<concept_list.length;conc++ ) {
	    
	    String concept = (String) concept_list[conc];

	    String key = cluster + "#" + concept;

	    int val;
	    if( clusterTable.containsKey( key ) ) {
		val = (Integer) clusterTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
	    }
	}

	return max;
    }






/**
 * Concept with the most mentions in the cluster; a tie goes to the later concept in sorted order,
 * and "NULL" is returned only when no concept exists.
 */
public String bestFitForClusterConcept( String cluster ) {

	int max = 0;

	Object[] concept_list = concepts.toArray();

	String best_concept = "NULL";

	for( int conc=0;conc<concept_list.length;conc++ ) {
	    
	    String concept = (String) concept_list[conc];

	    String key = cluster + "#" + concept;

	    int val;
	    if( clusterTable.containsKey( key ) ) {
		val = (Integer) clusterTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
		best_concept = concept;
	    }
	}

	return best_concept;
    }









  /**
   * Best count divided by the cluster's mention total. For example, 6 of a cluster's 8 mentions
   * in one concept gives 0.75; a cluster with no counted mention gives 0.
   */
  public double bestPrecisionCluster( String cluster ) {

	int max = 0;

	Object[] concept_list = concepts.toArray();

	for( int conc=0;conc<concept_list.length;conc++ ) {
	    
	    String concept = (String) concept_list[conc];

	    String key = cluster + "#" + concept;

	    int val;
	    if( clusterTable.containsKey( key ) ) {
		val = (Integer) clusterTable.get( key );
	    }
	    else {
		val = 0;
	    }

	    if( val >= max ) {
		max = val;
	    }
	}

	double res;

	double aux = this.getCountCluster( cluster );
	if( aux != 0 ) {
	    res = (double) max / aux;
	}
	else {
	    res = 0;
	}

	return res;

    }





    /**
     * Expects seven arguments: input folder, output folder, four labels that name the output file
     * and are repeated in its last line, and the run count. Run n resets all counts and then reads
     * only files whose names start with "n-", for example 2-a.xml in run 2.
     */
    public static void main(String[] args) 
    {


	File inDir = new File( args[0] );
	File outDir = new File( args[1] );
	String lang = args[2];
	String domain = args[3];
	String rep = args[4];
	String size = args[5];

	double runs = (new Integer( args[6] )).doubleValue();

	File[] inFiles = inDir.listFiles();
	PrintWriter pw = null;
        
        try
	{
	    Gate.init();
	    
	    pw = new PrintWriter( new FileWriter( outDir + File.separator + lang + "_" + domain + "_" + rep + "_" + size + ".txt" ) );




    
	    // Fixed configuration: clusters are Cluster annotations in the default set, named by their
	    // c feature; mentions are Mention annotations in CLUSTERS; the gold set is sms.
	    ComputePurityOfClusters purity = new ComputePurityOfClusters();
	    purity.setClusterAnnSet( "CLUSTERS" );
	    purity.setInClusterSet( "" );
	    purity.setGoldAnnSet( "sms" );
	    purity.setInCluster( "Cluster" );
	    purity.setClusterFeature( "c" );
	    purity.setMentionType( "Mention" );
	    
	    double purity_total = 0;
	    double i_purity_total = 0;
	    for( int ite=1;ite<=runs;ite++ ) {
	    
		purity.initClusterTable();
		purity.initConceptTable();
		purity.initClusters();
		purity.initConcepts();

		purity.initCountClusters();
		purity.initCountConcepts();

	    
		for( int f=0;f<inFiles.length; f++ ) {
		    
		    String floc = inFiles[f].getAbsolutePath();
		    String fname = inFiles[f].getName();
		    
		    if( fname.startsWith(ite + "-") ) {
		    
			Document doc = Factory.newDocument( new URL( "file:///" + floc ) );
			
			purity.setDocument( doc );
			purity.processDocument();
			// Each document is released after processing; only the counts are kept.
			Factory.deleteResource( doc );
		    }
		}
	    
		
		
		System.out.println("Concepts x Cluster");
		
		purity.showConceptCluster();

		
		System.out.println("Clusters x Concept");

		purity.showClusterConcept();


		double total = 0;
		int best_fit_conc = 0;

		double num_ele = purity.elementsClusterConcept();

		Object[] cluster_list = purity.clusters.toArray();

		pw.println("Clusters");

		for( int clust=0;clust<cluster_list.length;clust++ ) {


		    String cluster = (String) cluster_list[clust];

		    String best_concept = purity.bestFitForClusterConcept( cluster );

		    System.out.println(cluster + "\t" + best_concept);
		    System.out.println(cluster + "\t" + purity.bestPrecisionCluster( cluster ));
		    System.out.println(cluster + "\t" + purity.getCountCluster( cluster ));

		    pw.println(cluster + "\t" + best_concept + "\t" + purity.bestPrecisionCluster( cluster ) + "\t" + purity.getCountCluster( cluster ));

		    // Because getClusterCount equals the cluster's mention total, each term reduces to the
		    // cluster's best count; for example, clusters holding {x:6, y:2} and {y:3} give
		    // (6+3)/11, about 0.82, as purity.
		    total += purity.getClusterCount( cluster ) * purity.bestPrecisionCluster( cluster );

		}
		
		System.out.println("# = " + num_ele);




		double purity_val;
		if( num_ele != 0 ) {
		    purity_val = ( 1.0/num_ele ) * total;
		}
		else {
		    purity_val = 0;
		}

   		


		double total_conc = 0;

		Object[] concept_list = purity.concepts.toArray();

		System.out.println("Concepts");

		for( int conc=0;conc<concept_list.length;conc++ ) {

		    String concept = (String) concept_list[conc];    


		    best_fit_conc = purity.bestFitForConcept( concept );
		    
		    String best_c = purity.bestFitForConceptCluster( concept );
		    
		    
		    System.out.println(concept + "\t" + best_fit_conc);
		    System.out.println(concept + "\t" + purity.bestPrecisionConcept( concept ));
		    System.out.println(concept + "\t" + purity.getCountConcept( concept ));
		    
		    pw.println(concept + "\t" + best_c + "\t" + purity.bestPrecisionConcept( concept ) + "\t" + purity.getCountConcept( concept ));

		    
		    // Each term is the concept's best count scaled by its matched share: 8 of 10 gold
		    // annotations matched with a best count of 6 gives 6*8/10 = 4.8, which is later
		    // divided by the matched total.
		    total_conc += purity.getConceptCount( concept ) * purity.bestPrecisionConcept( concept );
		}
		
		double num_ele_concept = purity.elementsConceptCluster();
		System.out.println("# = " + num_ele_concept);
		
		double i_purity;
		if( num_ele_concept != 0 ) {
		    i_purity = ( 1.0/num_ele_concept ) * total_conc;
		}
		else {
		    i_purity = 0;
		}



		i_purity_total += i_purity;
		purity_total += purity_val;


	    }


	    // The averages divide by the requested run count, so a run that found no files adds 0 but
	    // still counts.
	    double avg_purity = purity_total / runs;
	    double avg_i_purity = i_purity_total / runs;

	    // Harmonic mean of the two averages; when both are 0 this is 0/0 and prints NaN.
	    double f_score = (2.0*avg_purity*avg_i_purity ) / (avg_purity + avg_i_purity);


	    System.out.println( "Purity avg: " + avg_purity );
	    System.out.println( "i-Purity avg: " + avg_i_purity );
	    System.out.println( "F-score avg: " + f_score );

	    pw.print( lang + "\t" );
	    pw.print( domain + "\t" );
	    pw.print( rep + "\t" );
	    pw.print( size + "\t" );
	    pw.println( avg_purity + "\t" + avg_i_purity + "\t" + f_score );

	    pw.flush();
	    pw.close();

	}
	catch( Exception e )
	{
	    e.printStackTrace();
	}
	finally
	{
	    if( pw != null ) {
		pw.close();
	    }
	}
		
	
    }

}
