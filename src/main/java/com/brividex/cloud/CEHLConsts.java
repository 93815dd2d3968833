/*
 * Wraps a handle to a constants table that extends CHashList. Init sets it up for one kind, after
 * which it is queried by value or for all its keys. Release follows the same delete() and
 * finalize() pattern as CCloud, with the upcast handle given to CHashList.
 */
package com.brividex.cloud;

public class CEHLConsts extends CHashList {
	private long swigCPtr;

	protected CEHLConsts(long cPtr, boolean cMemoryOwn) {
		super(cloudJNI.CEHLConsts_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	/**
	 * Protected, unlike CCloud.getCPtr, so only this package and subclasses can obtain the handle.
	 */
	protected static long getCPtr(CEHLConsts obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CEHLConsts(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	/**
	 * The kind is sent as its integer swigValue, so a null kind throws NullPointerException.
	 */
	public void Init(kind pDhvXcKlasse) {
		cloudJNI.CEHLConsts_Init(swigCPtr, this, pDhvXcKlasse.swigValue());
	}

	public int GetKeyFromValue(String pValue, String[] pOutException) {
		return cloudJNI.CEHLConsts_GetKeyFromValue(swigCPtr, this, pValue, pOutException);
	}

	public CStringList GetAllKeys() {
		long cPtr = cloudJNI.CEHLConsts_GetAllKeys(swigCPtr, this);
		// Wrapped with ownership false, so calling delete() on the returned list never frees the
		// underlying list.
		return (cPtr == 0) ? null : new CStringList(cPtr, false);
	}

	public CEHLConsts() {
		this(cloudJNI.new_CEHLConsts(), true);
	}

	/**
	 * Enum-like class whose values come from swigNext in declaration order: e_DHVXC_Klasse is 0
	 * and e_XCONTEST_FaiClass is 6.
	 */
	public final static class kind {
		private static int swigNext;
		public final static kind e_DHVXC_Klasse = new kind("e_DHVXC_Klasse");
		public final static kind e_DHVXC_GliderCertCategory = new kind("e_DHVXC_GliderCertCategory");
		public final static kind e_DHVXC_StartType = new kind("e_DHVXC_StartType");
		public final static kind e_DHVXC_GliderBrandID = new kind("e_DHVXC_GliderBrandID");
		public final static kind e_XCGLOBE_GliderType = new kind("e_XCGLOBE_GliderType");
		public final static kind e_OLC_GliderType = new kind("e_OLC_GliderType");
		public final static kind e_XCONTEST_FaiClass = new kind("e_XCONTEST_FaiClass");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Tries swigValues[swigValue] first, which works here because each value equals its index,
		 * then falls back to a linear scan. For example, swigToEnum(4) returns
		 * e_XCGLOBE_GliderType, while 7 or -1 throws IllegalArgumentException.
		 */
		public static kind swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + kind.class + " with value " + swigValue);
		}

		private kind(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private kind(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue+1;
		}

		private kind(String swigName, kind swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue+1;
		}

		/**
		 * Declared after the constants, so static initialization has created them by now; moving
		 * it above them would fill the array with nulls.
		 */
		private static kind[] swigValues = { e_DHVXC_Klasse, e_DHVXC_GliderCertCategory, e_DHVXC_StartType, e_DHVXC_GliderBrandID, e_XCGLOBE_GliderType, e_OLC_GliderType, e_XCONTEST_FaiClass };
		private final int swigValue;
		private final String swigName;
	}

}
