package com.example.sanselanexif;

/**
 * Utility class that aggregates all resource IDs in a single location.
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2131165276;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099723;
		public static final int activity_vertical_margin = 2131099724;
	}

	public static final class layout {
		public static final int activity_main = 2131361820;
	}

	public static final class menu {
		public static final int main = 2131427328;
	}

	public static final class string {
		public static final int action_settings = 2131493178;
		public static final int app_name = 2131493179;
		public static final int hello_world = 2131493196;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131558405;
		public static final int AppTheme = 2131558406;
	}
}
