package com.brividex.nuilibs.livetracking;

/**
 * One row of a live tracking settings list: a setting (type 0) with its title and current value,
 * or a separator (type 1) showing only its title.
 */
public class LTItem {
	public static final int TYPE_SETTING = 0;
	public static final int TYPE_SEPARATOR = 1;

	public int type;
	public String title;
	public String detail;
	public boolean enabled;

	public LTItem(int type, String title, String detail, boolean enabled) {
		this.type = type;
		this.title = title;
		this.detail = detail;
		this.enabled = enabled;
	}
}
