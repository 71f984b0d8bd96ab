package info.meltanix.core;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class array {
		public static final int POLARITY = 2131296256;
	}
	public static final class drawable {
		public static final int directory_icon = 2130837530;
		public static final int directory_up = 2130837531;
		public static final int file_icon = 2130837532;
		public static final int ic_launcher = 2130837533;
		public static final int icon = 2130837538;
	}
	public static final class string {
		public static final int COPIED_TO_CLIPBOARD = 2130968651;
		public static final int IS_SELECTED = 2130968617;
		public static final int SHARE = 2130968616;
		public static final int CITY = 2130968613;
		public static final int ALTITUDE = 2130968614;
		public static final int NA = 2130968615;
		public static final int CLEAR = 2130968624;
		public static final int SELECT_FILE = 2130968619;
		public static final int OPEN_FILE = 2130968620;
		public static final int SAVE_TO_FILE = 2130968623;
		public static final int SAVE_FILE = 2130968621;
		public static final int OUTPUT_LANGUAGE = 2130968628;
		public static final int PASSWORD = 2130968630;
		public static final int DOWNLOADING = 2130968633;
		public static final int MINUTES = 2130968641;
		public static final int NA_SPEECH_RECOGNITION = 2130968644;
		public static final int RATEAPP = 2130968645;
		public static final int SEARCH = 2130968646;
		public static final int GO = 2130968647;
		public static final int NOT_SUPPORTED = 2130968648;
		public static final int COPY = 2130968650;
		public static final int FAR = 2130968636;
		public static final int NEAR = 2130968637;
		public static final int BACK = 2130968638;
		public static final int NO_INTERNET = 2130968639;
		public static final int NO_STORAGE_EXT = 2130968640;
		public static final int OK = 2130968642;
		public static final int CONFIRMATION = 2130968653;
		public static final int SELECT_FOLDER = 2130968618;
		public static final int READ_FROM_FILE = 2130968622;
		public static final int INPUT = 2130968625;
		public static final int OUTPUT = 2130968626;
		public static final int INPUT_LANGUAGE = 2130968627;
		public static final int SETTINGS = 2130968629;
		public static final int ENTER_PASSWORD = 2130968631;
		public static final int UPDATING = 2130968649;
		public static final int VIBRATION = 2130968652;
		public static final int PAUSED = 2130968632;
		public static final int RESUME = 2130968635;
		public static final int PAUSE = 2130968634;
		public static final int LOADING = 2130968643;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131034112;
		public static final int AppTheme = 2131034113;
	}
}
