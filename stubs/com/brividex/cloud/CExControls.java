// Stands in for the native cloud library's list of answer controls that an exchange upload fills.
// Its state (a list of CExControl) is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

import java.util.ArrayList;
import java.util.List;

public class CExControls {
	private final long swigCPtr = cloudJNI.newHandle();
	final List<CExControl> controls = new ArrayList<CExControl>();

	public static long getCPtr(CExControls obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public CExControl GetControl(int index) {
		return controls.get(index);
	}

	public int GetSize() {
		return controls.size();
	}
}
