package dranorel.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.util.GateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes the quality of the concepts extracted using clustering
 * This is the step just before pruning concepts according to their quality.
 * It requires a two step process. First you need to load all the
 * documents and compute concept's statistics (number of documents or 
 * number of repetitions. THen with all the previous information 
 * you can perform pruning by removing those clusters with low 
 * frequency. 
 */
public class EvaluateClusters{
    
    /**
     * None of the tables below exist after construction; the four init methods must run before any
     * add, list or filter method.
     */
    public Document document;
    public String clusterAnn;
    public String wordAnn;
    public String clusterType;
    public String annSetName;
    public String controlSetName;
    public String lang;
    /**
     * Cluster IDs are sorted as strings, so "10" comes before "9".
     */
    public TreeSet clusters;
    /**
     * Keys look like cluster#mention#kind, for example "7#price#NP", and map to the number of
     * hits.
     */
    public Hashtable clusterInfo;
    /**
     * Total hits per cluster ID, equal to the sum of that cluster's counts in clusterInfo.
     */
    public Hashtable clusterSize;
    /**
     * Number of distinct documents in which each cluster ID appears.
     */
    public Hashtable clusterNumDocs;
    /**
     * Holds cluster#docname pairs already counted, so repeats inside one document are not counted
     * again.
     */
    public TreeSet clusterDocs;
       
    public Document getDocument() {
        return document;
    }
    public void setDocument(Document d) {
        this.document = d;
    }
    
    public String getClusterAnn() {
        return clusterAnn;
    }
    public void setClusterAnn(String ca) {
        this.clusterAnn = ca;
    }
    
    public String getWordAnn() {
        return wordAnn;
    }
    public void setWordAnn(String wa) {
        this.wordAnn = wa;
    }
    
    /**
     * sets the clusters feature whose value is the cluster ID
     * @param ct the feature name for the cluster ID
     */
    public void setClusterType(String ct){
            this.clusterType = ct;
    }
    public String getClusterType(){
            return this.clusterType;
    }
    
       /**
        * The annotation set name
        * that holds the cluster information
        * @param as the annotation set name
        */
   public void setAnnSetName(String as){
           this.annSetName = as;
   }
   public String getAnnSetName(){
           return this.annSetName;
   }
   
   public String getControlSetName(){
    return controlSetName;
   }
   public void setControlSetName(String cs){
    this.controlSetName = cs;	
   }
   
   public String getLang(){
	   return lang;
   }
   public void setLang(String l){
	   lang = l;
   }
   
   /**
    * Initialises the set of clusters.
    */
   public void initClusters(){
           clusters = new TreeSet();	   
   }
   
   
   /**
    * Initialises the cluster information table.
    */
   public void initClusterInfo(){
           clusterInfo = new Hashtable();	   
   }
   
   
   /**
    * Initialises the cluster size table.
    */
   public void initClusterSize(){
           clusterSize = new Hashtable();
   }
   

   /**
    * Both structures are reset together so the document counts and the seen pairs stay consistent.
    */
   public void initClusterDocs(){
           clusterNumDocs = new Hashtable();
           // need this one to count the diff number of document in one cluster
           clusterDocs = new TreeSet(); 
   }
   
   /**
    * Stores a new cluster and increases the number of hits
    * @param c the cluster to study
    */
   public void addCluster(String c){
           // clusters and clusterSize are always updated together, so every ID in clusters has a
           // size.
           clusters.add(c);
           int val = 0;
           if(clusterSize.containsKey(c)){
                   val = (Integer) clusterSize.get(c);
           }
           val++;
           clusterSize.put(c,new Integer(val));
   }
   
   /**
    * Stores a new cluster and increases the number of hits
    * but per document. So you know cluster is only heavy
    * in one document but it could be an error in annotation
    * and not relevant to clustering tecknique
    * @param c the cluster to study
    */
   public void addClusterDocs(String c, String dn){
           
           
           // For cluster "7" in "a.xml" the key is "7#a.xml". Five hits of cluster 7 in a.xml add
           // 1 to its document count, not 5.
           String key = c + "#" + dn;
           if(clusterDocs.contains(key) == false){
             int val = 0;	 
             if(clusterNumDocs.containsKey(c)){
                     val = (Integer) clusterNumDocs.get(c);
             }
             val++;
             clusterNumDocs.put(c,new Integer(val));
           }
           // if the cluster is already in clusterDocs don't do anything
           clusterDocs.add(key);
   }   
   
   /**
    * Stores new information about a cluster
    * If the cluster does not exist it adds it
    * Same happens if the cluster exists with the same value 
    * but with a different type.
    * @param cluster the cluster
    * @param value the value for the cluster
    */
   public void addClusterInfo(String cluster, String value){
           
           // The value already ends in "#NE" or "#NP", so the same mention text is counted
           // separately for each kind.
           String key = cluster + "#" + value;
           addCluster(cluster);// Stores a new cluster 
           int count = 0;
           if(clusterInfo.containsKey(key)){
                   count = (Integer) clusterInfo.get(key);
           }
           count++;
           clusterInfo.put(key,new Integer(count));
   }
   
   /**
    * Returns the size of a cluster as the
    * number of groups or languages in a cluster 
    * @param c the cluster
    * @return the cluster size
    */
   public int clusterGroups(String c){
           int count = 0;
           Iterator ite = clusterInfo.keySet().iterator();
           while(ite.hasNext()){
                   String key = (String) ite.next();
                   // Splits at the first "#", so cluster IDs must not contain "#". Each call scans
                   // every key in clusterInfo.
                   int p = key.indexOf("#");
                   String cluster = key.substring(0,p);
                  if(cluster.equals(c)){
                           count++;
                   }
           }
           return count;
   }
   
   /**
    * Returns the cluster size as the number
    * of different groups in the cluster
    * @return
    */
   
   public ArrayList<PairClusterValue> getClusterGroups(){
	   	// One pair per cluster, in the sorted order of clusters, holding its number of distinct
	   	// mention and kind values.
	   	Iterator ite = clusters.iterator();
	   	ArrayList list = new ArrayList();
	   	while(ite.hasNext()){
	   		String cluster = (String) ite.next();
	   		int count = clusterGroups(cluster);
	   		list.add(new PairClusterValue(cluster,count));
	   	}
	   	return list;
   }
   	
   /**
    * List the cluster information in a list
    */
   public void listClusterStats(){
           // Hashtable enumeration order is unspecified, so the printed order can vary.
           Enumeration enu = clusterInfo.keys();
           while(enu.hasMoreElements()){
                String key = (String) enu.nextElement();
                Integer val = (Integer) clusterInfo.get(key);
                System.out.println(key + "\t" + val);
           }
   }
   
   /**
    * Gets the cluster statistics as an arraylist
    * @return
    */
   public ArrayList<PairClusterValue> getClusterStats(){
	   	// Here pair.cluster holds the whole cluster#mention#kind key, not just the cluster ID.
	   	ArrayList<PairClusterValue> list = new ArrayList();
        Enumeration enu = clusterInfo.keys();
        while(enu.hasMoreElements()){
             String key = (String) enu.nextElement();
             Integer val = (Integer) clusterInfo.get(key);
             list.add(new PairClusterValue(key, val));
        }
        return list;
   }
   	    
   /**
    * This function returns an arraylist where cluster are 
    * for this cluster how many different docs it appear
    * @return
    */
   
  public ArrayList<PairClusterValue> getClusterDocsStats(){
	   // Here pair.cluster holds only the cluster ID and value the number of distinct documents.
	   ArrayList<PairClusterValue> list = new ArrayList();
       Enumeration enu = clusterNumDocs.keys();
       while(enu.hasMoreElements()){
            String key = (String) enu.nextElement();
            Integer val = (Integer) clusterNumDocs.get(key);
            list.add(new PairClusterValue(key, val));
       }
       return list;
  }
 
  
   /**
    * Returns true if the cluster is a noise sense according
    * to the criteria used to detect those which are not
    * percent% of total hits.
    * So boolean is the element which make you remove those
    * clusters which represent less than percent% of the total
    * cluster occurrences.
    * @param cluster the cluster
    * @param percent the percent to basse (0.3 are 30%) and 
    * then is compared agains that persent%( number elements in that cluster). 
    * @return true if filter is ok and if not
    */
   public boolean filterCluster(String cluster, double percent){
           // With size 10 and percent 0.3 the threshold is 3.0, so true needs an NP entry of this
           // cluster with at least 3 hits and more than 1.
           boolean filter = false;
           // The cluster must have been added; an unknown ID gives null, and unboxing it throws.
           Integer size = (Integer) clusterSize.get(cluster);
           double threshold = size * percent;
           Enumeration enu = clusterInfo.keys();
           while(enu.hasMoreElements()){
                   String key = (String) enu.nextElement();
                   int p = key.indexOf("#");
                   String c = key.substring(0,p);
                  if(cluster.equals(c)){
                           Integer val = (Integer) clusterInfo.get(key);
                           // The test looks for "NP" anywhere in the key, so mention text
                           // containing "NP" also matches.
                           if(key.contains("NP") && val > 1 && val >= threshold){
                                   filter = true;
                           }
                   }
           }
           return filter;
   }
   
   /**
    * Returns true if the size is ok 
    * according to the criteria used to detect those which are  .
    * So boolean is the element which make you remove those
    * clusters which are less than percent_size% of the total
    * cluster occurrences.
    * @param cluster the cluster
    * @param numdocs the number of documents
    * @param percent_size the percent to basse (0.3 are 30%) and 
    * the cluster occurrence (number elements in that cluster). 
    * @return true if Size is ok and if not
    */
   public boolean evaluateClusterSize(String cluster, int numdocs, double percent_size){
	  boolean filter = false;
	  // With 50 documents and 0.1 the limit is 5.0, so a cluster seen in 5 or fewer documents, or
	  // in only one, returns true.
	  double i = numdocs;
	  // The cluster must already be in clusterNumDocs; an unknown ID makes the comparison throw on
	  // unboxing.
	  Integer size = (Integer) clusterNumDocs.get(cluster); 
	  if(i * percent_size >= size ||  size <= 1)
		  filter = true;
	  
	  return filter;
   }
   
   
   /**
    * Returns the first key in the list that belongs to the given
    * cluster, or "null" if there is none
    */
   public String getClusterDescription(ArrayList<PairClusterValue> list, String cluster){
	   
	   // The answer depends on list order; main passes the sorted statistics list, so the first
	   // matching key in that order is returned.
	   for(int p = 0; p < list.size(); p++){
		   PairClusterValue pair = list.get(p);
		   String key = pair.cluster;
		   int pos = key.indexOf("#");
		   String c = key.substring(0,pos);
		   if(c.equals(cluster))
			   return key;
	   }
	   // The string "null" is returned, not a null reference, so callers can print it directly.
	   return "null";
   }
   
   /**
    * Prints out all the annotations taking into account 
    * that annotations need to have the host word
    */
   public void listClusterInfo(){
           Document doc = getDocument();
           String dc = doc.getContent().toString();
           String docname = doc.getName();
           AnnotationSet all;
           // An empty name selects the default annotation set.
           if(getAnnSetName().equals("")){
                   all = doc.getAnnotations();
           }else{
                   all = doc.getAnnotations(getAnnSetName());
           }
           AnnotationSet clusters = all.get(getClusterAnn());

           AnnotationSet words = all.get(getWordAnn());
           AnnotationSet controlanns;
           if(getControlSetName().equals("")){
                   controlanns = doc.getAnnotations();
           }else{
                   controlanns = doc.getAnnotations(getControlSetName());
           }
           Iterator ite = clusters.iterator();
           while(ite.hasNext()){
                   Annotation cluster = (Annotation) ite.next();
                   FeatureMap clusterfm = cluster.getFeatures();
                   // Every cluster annotation must carry this feature; a missing one gives null,
                   // which the TreeSet in addCluster rejects.
                   String type = (String) clusterfm.get(getClusterType());
                   Long start = cluster.getStartNode().getOffset();
                   Long end = cluster.getEndNode().getOffset();
                   // Any control annotation returned for the cluster span marks the mention as a
                   // named entity, and the first one from the iterator gives its type.
                   AnnotationSet controls = controlanns.get(start, end);
                   String mentionType;
                   boolean isne;
                   if(controls.isEmpty() == false){
                           Annotation mention = controls.iterator().next();
                           mentionType = mention.getType();
                           isne = true;
                   }else{
                           isne = false;
                           // Without a control annotation the lowercased covered text becomes the
                           // mention.
                           mentionType = dc.substring(start.intValue() , end.intValue());
                           mentionType = mentionType.toLowerCase();
                   }
                   if(isne){
                           System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NE");
                               addClusterInfo(type, mentionType + "#" + "NE");
                               addClusterDocs(type, docname);
                               
                   }else{
                           // Look for the annotations
                           AnnotationSet aux = words.get(start, end);
                           // Only a span with exactly one word is checked by category; zero or
                           // several words are counted as NP with no check. That word must have a
                           // "category" feature.
                           if(aux.size() == 1){
                                   Annotation word = aux.iterator().next();
                                   FeatureMap word_fm = word.getFeatures();
                                   String cat = (String) word_fm.get("category");
                                   // Prefix tests, so any category starting with N or V is
                                   // accepted, along with those starting with CARD.
                                   if(cat.startsWith("N") || cat.startsWith("V") || cat.startsWith("CARD")){
                                           System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NP");
                                           addClusterInfo(type, mentionType + "#" + "NP");
                                               addClusterDocs(type, docname);
                                   }
                           }
                           else{
                        	   System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NP");
                               addClusterInfo(type, mentionType + "#" + "NP");
                                   addClusterDocs(type, docname);
                           }
                   }
           }
   }
   
    /**
    * Prints out all the annotations taking into account 
    * that annotations need to have the host word
    */
   public void listClusterInfoEng(){
           Document doc = getDocument();
           String dc = doc.getContent().toString();
           String docname = doc.getName();
           AnnotationSet all;
           if(getAnnSetName().equals("")){
                   all = doc.getAnnotations();
           }else{
                   all = doc.getAnnotations(getAnnSetName());
           }
           AnnotationSet clusters = all.get(getClusterAnn());

           AnnotationSet words = all.get(getWordAnn());
           AnnotationSet controlanns;
           if(getControlSetName().equals("")){
                   controlanns = doc.getAnnotations();
           }else{
                   controlanns = doc.getAnnotations(getControlSetName());
           }
           Iterator ite = clusters.iterator();
           while(ite.hasNext()){
                   Annotation cluster = (Annotation) ite.next();
                   FeatureMap clusterfm = cluster.getFeatures();
                   String type = (String) clusterfm.get(getClusterType());
                   Long start = cluster.getStartNode().getOffset();
                   Long end = cluster.getEndNode().getOffset();
                   AnnotationSet controls = controlanns.get(start, end);
                   String mentionType;
                   boolean isne;
                   if(controls.isEmpty() == false){
                           Annotation mention = controls.iterator().next();
                           mentionType = mention.getType();
                           isne = true;
                   }else{
                           isne = false;
                           mentionType = dc.substring(start.intValue() , end.intValue());
                           mentionType = mentionType.toLowerCase();
                   }
                   if(isne){
                           System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NE");
                               addClusterInfo(type, mentionType + "#" + "NE");
                               addClusterDocs(type, docname);
                               
                   }else{
                           // Look for the annotations
                           AnnotationSet aux = words.get(start, end);
                           if(aux.size() == 1){
                                   Annotation word = aux.iterator().next();
                                   FeatureMap word_fm = word.getFeatures();
                                   String cat = (String) word_fm.get("category");
                                   // Numeral prefix "CD" is the only difference from
                                   // listClusterInfo.
                                   if(cat.startsWith("N") || cat.startsWith("V") || cat.startsWith("CD")){
                                           System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NP");
                                           addClusterInfo(type, mentionType + "#" + "NP");
                                               addClusterDocs(type, docname);
                                   }
                           }
                           else{
                        	   System.out.println(docname + "\t" + type + "\t" + mentionType + "\t" + "NP");
                               addClusterInfo(type, mentionType + "#" + "NP");
                               addClusterDocs(type, docname);
                           }
                   }
           }
   }
   
   /**
    * Arguments: input directory, repetition fraction, document-spread fraction, output file,
    * language. "esp" uses word annotations, "eng" the English variant, any other value Token with
    * listClusterInfo.
    */
   public static void main(String[] args) {
       PrintWriter pw = null;
       try {
               EvaluateClusters evaluate = new EvaluateClusters();
               String dirLoc = args[0]; /// Input directory
               File inDir = new File(dirLoc);
               File[] inFiles = inDir.listFiles();

               double filter_repetidos = new Double(args[1]).doubleValue();	
               double filter_size = new Double(args[2]).doubleValue();
               
               pw = new PrintWriter(new FileWriter(args[3])); 
               
               String lang = args[4];
               
               try {

                       Gate.init();

                       // The tables must exist before the first document is processed, since every
                       // listing call adds to them.
                       evaluate.initClusterInfo();
                       evaluate.initClusters();
                       evaluate.initClusterSize(); 
                       evaluate.initClusterDocs();
                       evaluate.setAnnSetName("");
                       evaluate.setClusterAnn("Cluster");
                       evaluate.setClusterType("c");
                       evaluate.setControlSetName("sms");
                       evaluate.setLang(lang);
                       // Only "esp" selects "word"; every other language reads "Token"
                       // annotations.
                       if(evaluate.getLang().equals("esp")){
                    	   evaluate.setWordAnn("word");
                       }else{
                           evaluate.setWordAnn("Token");
                       }
                       for(int f = 0; f < inFiles.length; f++){
                               // process each document
                               String docLoc = inFiles[f].getAbsolutePath();

                               URL docURL = new URL("file:///" + docLoc);
                               Document doc = Factory.newDocument(docURL);
                               evaluate.setDocument(doc);
                               if(evaluate.getLang().equals("eng")){
                            	   evaluate.listClusterInfoEng();
                               }else{
                                   evaluate.listClusterInfo();               	   
                               }
                               Factory.deleteResource(doc);

                       }
                       // Counts every file in the directory, including those with no clusters, and
                       // is the base of the spread test.
                       int numDocs = inFiles.length; // this is the number of documents Clustering

                       System.out.println("Cluster statistics");
                       // Sorted once and reused below by getClusterDescription, which therefore
                       // returns the first key in this order.
                       ArrayList<PairClusterValue> list = evaluate.getClusterStats();
                       Collections.sort(list, PairClusterValue.intComparator);
                       for(int p = 0; p < list.size(); p++){
                    	   PairClusterValue pair = list.get(p);
                    	   System.out.println(pair.cluster + "\t" + pair.value);
                       }
                       
                       
                       System.out.println("Groups in cluster");
                       ArrayList<PairClusterValue> clusterCount = evaluate.getClusterGroups();
                       Collections.sort(clusterCount, PairClusterValue.intComparator);
                       for(int p = 0; p < clusterCount.size(); p++){
                    	   PairClusterValue pair = clusterCount.get(p);
                    	   System.out.print(pair.cluster + "\t" + pair.value);
                    	   // First column is the repetition test, second the document-spread test;
                    	   // "filter" means the test returned true.
                    	   if(evaluate.filterCluster(pair.cluster, filter_repetidos))
                    		   System.out.print("\tfilter");
                    	   else
                    		   System.out.print("\tkeep");
                    	   if(evaluate.evaluateClusterSize(pair.cluster, numDocs, filter_size))
                    		   System.out.print("\tfilter");
                    	   else
                    		   System.out.print("\tkeep");
                    	   System.out.println("\t" + evaluate.getClusterDescription(list, pair.cluster));
                       }

                       System.out.println("Cluster in documents");
                       ArrayList<PairClusterValue> list_docs = evaluate.getClusterDocsStats();
                       Collections.sort(list_docs, PairClusterValue.intComparator);
                       // printing out 
                       for(int p = 0; p < list_docs.size(); p++){
                    	   PairClusterValue pair = list_docs.get(p);
                    	   System.out.print(pair.cluster + "\t" + pair.value);
                    	   if(evaluate.filterCluster(pair.cluster, filter_repetidos))
                    		   System.out.print("\tfilter");
                    	   else
                    		   System.out.print("\tkeep");
                    	   if(evaluate.evaluateClusterSize(pair.cluster, numDocs, filter_size))
                    		   System.out.print("\tfilter");
                    	   else
                    		   System.out.print("\tkeep");
                    	   System.out.println("\t" + evaluate.getClusterDescription(list, pair.cluster));
                       }
                                            
                       // Same rows as the console section, written to the output file with numDocs
                       // appended as a last column.
                       for(int p = 0; p < list_docs.size(); p++){
                    	   PairClusterValue pair = list_docs.get(p);
                    	   pw.print(pair.cluster + "\t" + pair.value);
                    	   if(evaluate.filterCluster(pair.cluster, filter_repetidos))
                    		   pw.print("\tfilter");
                    	   else
                    		   pw.print("\tkeep");
                    	   if(evaluate.evaluateClusterSize(pair.cluster, numDocs, filter_size))
                    		   pw.print("\tfilter");
                    	   else
                    		   pw.print("\tkeep");
                    	   pw.print("\t" + evaluate.getClusterDescription(list, pair.cluster));
                    	   pw.println("\t" + numDocs);
                    	   pw.flush();
                       }
                       // Closed again in finally; a second close of a PrintWriter has no further
                       // effect.
                       pw.close();
               } catch (MalformedURLException ex) {
                   ex.printStackTrace();
               } catch (GateException ge) {
                       ge.printStackTrace();
               }
       } catch (IOException ex) {
           // Reached mainly when the output file cannot be opened; document loading failures are
           // caught by the inner handlers.
           Logger.getLogger(EvaluateClusters.class.getName()).log(Level.SEVERE, null, ex);
       } finally
       {
           if(pw != null)
               pw.close();
       }
   }


}
