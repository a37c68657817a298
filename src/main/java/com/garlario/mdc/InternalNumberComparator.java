/*
 * Orders maps by their "name" value so that numbers inside names compare by value, which puts
 * "Film 9" before "Film 10". compare strips dots, cuts both names into runs of digits and
 * non-digits with split, and checks the first run where they differ. It uses plain string order
 * when the run counts differ, the differing runs are not both numbers, or any later run differs.
 */
package com.garlario.mdc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternalNumberComparator implements Comparator {
    /**
     * Every character falls into exactly one run, so joining the runs gives back the string.
     */
    static Pattern splitter = Pattern.compile( "(\\d+|\\D+)" );
    public int compare( Object o1, Object o2 )     {
    	HashMap<String, String> d1 = (HashMap<String, String>) o1;
    	HashMap<String, String> d2 = (HashMap<String, String>) o2;
    	// Dots are removed before splitting, so "1.5" is read as the single run "15".
    	String s1 = d1.get("name").replace(".", "");
    	String s2 = d2.get("name").replace(".", "");
        ArrayList sa1 = split( s1 );
        ArrayList sa2 = split( s2 );
        
        if ( sa1.size() == 0 || sa1.size() != sa2.size()) {
            return s1.compareTo(s2);
        }
        
        int i = 0;
        
        String si1 = "", si2 = "";
        
        for ( ; i < sa1.size(); i++) {
            si1 = (String)sa1.get(i);
            si2 = (String)sa2.get(i);
            if ( !si1.equals(si2) ) {
                break;
            }
        }
        
        // All runs are equal, which means the dot-stripped names are identical.
        if ( i== sa1.size() ) { 
            return 0;
        }
        int val1;
        int val2;
        try{
            // Runs too long for an int also throw here and fall back to string order.
            val1 = Integer.parseInt(si1);
            val2 = Integer.parseInt(si2);
            i++;
        }
        catch(NumberFormatException e) {
            return s1.compareTo(s2);
        }
        for ( ; i < sa1.size(); i++) {
            String tok1 = (String)sa1.get(i);
            String tok2 = (String)sa2.get(i);
            if ( !tok1.equals( tok2 ) ) return s1.compareTo(s2);
        }
        // Only the first differing run is compared numerically, and only if all later runs match.
        // Equal values written differently, such as "05" and "5", fall back to string order.
        return val1 < val2 ? -1 : val1 > val2 ? 1 : s1.compareTo(s2);
    }
    
    ArrayList split( String s ) {
        ArrayList r = new ArrayList();
        Matcher matcher = splitter.matcher(s);
        while (matcher.find()) {
            String m = matcher.group(1);
            r.add( m );
        }
        return r;
    }
}
