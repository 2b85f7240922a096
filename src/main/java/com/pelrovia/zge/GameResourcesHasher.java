/*
 * Both lookups return a new empty map, whatever prefix or directory is passed in.
 */
package com.pelrovia.zge;

import java.util.HashMap;

public class GameResourcesHasher {
	
	public static HashMap<String, Integer> GetResourcesWithPrefix(String prefix) {
		return new HashMap<String, Integer>();
	}

	public static HashMap<String, String> GetResourcesWithoutPrefix(String dir) {
		return new HashMap<String, String>();
	}
	
}
