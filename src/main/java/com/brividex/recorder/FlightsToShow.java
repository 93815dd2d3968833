/*
 * Serializable holder for one flight's times, flags, path, glider and fix fields.
 */
package com.brividex.recorder;

import java.io.Serializable;

class FlightsToShow implements Serializable {
	private static final long serialVersionUID = 1L;
	long start, end;
	boolean takeoff, move;	
	String path, cNumber, glider;
	boolean onCloud;
	long ffix, lfix;
}
