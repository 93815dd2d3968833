// Stands in for the native cloud library's LiveTrack24 value tables: the values of one kind,
// looked up by key through cloudJNI.
package com.brividex.cloud;

public class CLT24Consts {
	private final long swigCPtr = cloudJNI.newHandle();
	final eKind kind;

	public CLT24Consts(eKind kind) {
		this.kind = kind;
	}

	public static long getCPtr(CLT24Consts obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String GetValueForKey(String key) {
		return cloudJNI.CLT24Consts_GetValueForKey(swigCPtr, this, key);
	}

	/** The tables; numbered in declaration order. */
	public final static class eKind {
		private static int swigNext;
		public final static eKind elt24ProblemId = new eKind("elt24ProblemId");

		private final int swigValue;
		private final String swigName;

		private eKind(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}
	}
}
