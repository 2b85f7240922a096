package com.pelrovia.zge;

import java.util.HashMap;

/**
 * Both lookups return a new empty map, whatever the argument.
 */
public class GameResourcesHasher {
	
	public static HashMap<String, Integer> GetResourcesWithPrefix(String prefix) {
		HashMap<String, Integer> resourcesHash = new HashMap<String, Integer>();
		return resourcesHash;
	}

	public static HashMap<String, String> GetResourcesWithoutPrefix(String dir) {
		HashMap<String, String> resourcesHash = new HashMap<String, String>();
		return resourcesHash;
	}
	
}
