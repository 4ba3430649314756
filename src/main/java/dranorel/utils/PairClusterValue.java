package dranorel.utils;

import java.util.Comparator;

public class PairClusterValue {
    
    public String cluster;
    public Integer value;
    
    public PairClusterValue(String c, Integer v){
        cluster = c;
        value = v;
    }
    

    public static Comparator intComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            PairClusterValue p1 = (PairClusterValue)o1;
            PairClusterValue p2 = (PairClusterValue)o2;
            Integer i1 = p1.value;
            Integer i2 = p2.value;
            return (i2.compareTo(i1));//note gives inverse ranking
        }
    };
}
