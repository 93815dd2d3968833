/*
 * Accepts only non-directory files whose upper-cased name ends with ".IGC", so "flight.igc" passes
 * and a folder named "x.IGC" does not.
 */
package com.brividex.recorder;

import java.io.File;
import java.io.FileFilter;

public class IGCFilter implements FileFilter 
{
	private String extension[] = {".IGC"};
	@Override
	public boolean accept(File file) 
	{
		if (file.isDirectory()) 
		{
			return false;
		}
		else
		{
			String filename = file.getName().toUpperCase();
    		for (String ext : extension) 
			{
	    		if (filename.endsWith(ext))
	    		{
    		 		return true;
    			}
			}
		}
		return false;
	}
}
