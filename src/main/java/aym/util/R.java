package aym.util;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static int adddata_toast_bg = 2130837504;
		public static int ic_pulltorefresh_arrow = 2130837505;
		public static int pull_to_refresh_header_background = 2130837506;
	}
	public static final class id {
		public static int pull_to_refresh_header = 2131034112;
		public static int pull_to_refresh_image  = 2131034114;
		public static int pull_to_refresh_progress = 2131034113;
		public static int pull_to_refresh_text   = 2131034115;
		public static int pull_to_refresh_updated_at = 2131034116;
	}
	public static final class layout {
		public static int pull_to_refresh_header = 2130903040;
		public static int view_upanddownloadview = 2130903041;
	}
	public static final class string {
		public static int pull_to_refresh_pull_label   = 2130968589;
		public static int pull_to_refresh_refreshing_label = 2130968591;
		public static int pull_to_refresh_release_label  = 2130968590;
		public static int pull_to_refresh_tap_label     = 2130968592;
		
		public static int text_cancel = 2130968576;
		public static int text_tips = 2130968577;
		public static int text_loadingdata = 2130968578;
		public static int text_downLoadedfinish = 2130968579;
		public static int text_downLoaded = 2130968580;
		public static int text_downLoad_background = 2130968581;
		public static int text_downLoad_stop = 2130968582;
		public static int text_downLoad_nosdcard = 2130968583;
		public static int text_downLoad_queue_error = 2130968584;
		public static int text_downLoad_queue_stop = 2130968585;
		public static int text_downLoad_SDcardMemory_downloadedError = 2130968586;
		public static int text_downLoaded_doOpen = 2130968587;
		public static int text_downLoaded_open = 2130968588;
		public static int text_openFlie_error = 2130968593;
	}
}
