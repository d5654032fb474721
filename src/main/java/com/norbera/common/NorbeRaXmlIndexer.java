package com.norbera.common;

import java.io.File;

/**
 * Checks the index files (type idx) of the event package.
 */
public class NorbeRaXmlIndexer
{
	/** The index file exists and is not empty. */
	public static boolean Validate(String fullPath)
	{
		File file = new File(fullPath);
		return file.isFile() && file.length() > 0;
	}
}
