/*
 * LinkedHashMap that drops its eldest entry once an insert pushes its size past a limit shared by
 * every instance through a static field.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedSizeLinkedHashMap extends LinkedHashMap {
	private static final long serialVersionUID = -4138329716693589307L;
	private static int MAX_ENTRIES = 200;
	 
	 public static int getMAX_ENTRIES() {
	     return MAX_ENTRIES;
	 }
	 
	 public static void setMAX_ENTRIES(int max_entries) {
	     MAX_ENTRIES = max_entries;
	 }
	 
	 /**
	  * LinkedHashMap calls this after each insert; with the limit 200, adding a 201st entry evicts
	  * the oldest one.
	  */
	 protected boolean removeEldestEntry(Map.Entry eldest) {
	     if (size() > MAX_ENTRIES) {
	         return true;
	     }
	     return false;
	 }


}
