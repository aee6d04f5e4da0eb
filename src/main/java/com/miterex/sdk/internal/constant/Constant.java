/*
 * Groups the SDK's fixed codes, key names and strings into nested holder classes, so callers write
 * them as Constant.Group.NAME. Almost every member is a public static final primitive or string,
 * which Java copies into each class that uses it, so a changed value only takes effect in classes
 * that are recompiled. The int groups are plain numbers with no enum behind them, so nothing stops
 * a code from one group being passed where another group's code is expected.
 */
package com.miterex.sdk.internal.constant;

public class Constant {

	/**
	 * This is a non-static inner class, so it could only be instantiated through a Constant
	 * instance; it serves purely as a namespace for its constants.
	 */
	public class LoginType {
		public static final int NONE = 0;
		public static final int MYID = 1;
		public static final int MYCHAT = 2;
		public static final int FACEBOOK = 3;
		public static final int QUICK_LOGIN = 4;
	}
	/**
	 * Codes run from 101 to 113 with no repeats. SETTING takes 113 even though it is listed before
	 * MAIL_BOX (106), so a new code needs a value above 113 to stay unique.
	 */
	public class ActionType	{
		public static final int LOGIN = 101;
		public static final int	PROMOTION = 102;
		public static final int ACCOUNT = 103;
		public static final int PAYMENT = 104;
		public static final int COIN = 105;
		public static final int SETTING = 113;
		public static final int MAIL_BOX = 106;
		public static final int INFORMATION = 107;
		public static final int ACTIVE_ACCOUNT = 108;
		public static final int UPDATE_USER_INFO = 109;
		public static final int UPDATE_SECRET_QUESTION = 110;
		public static final int MAIL_NOTIFICATION = 111;
		public static final int PROMOTION_NOTIFICATION = 112;
	}
	 /**
	  * String key names sit beside the two int outcome codes: OK is 0 and FAIL is 1, so a zero
	  * return code means success.
	  */
	 public class Result{
		 public static final String  ACTION_TYPE = "ACTION_TYPE";
		 public static final String  MESSAGE = "MESSAGE";
		 public static final String  MYID = "MYID";
		 public static final String  PAYMENT_TYPE = "PAYMENT_TYPE";
		 public static final String  LOGIN_TYPE = "LOGIN_TYPE";
		 public static final String  RETURN_CODE = "RETURN_CODE";
		 
		 public static final int 	 OK   = 0;
		 public static final int 	 FAIL = 1;
	 }
	/**
	 * Declaring the holder abstract prevents direct instantiation; like the other groups, it only
	 * carries constants.
	 */
	public abstract class POPUP_ACTION{
		public static final String USER_ACTIVE = "user_active";
		public static final String USER_EDIT = "user_edit";
		public static final String USER_SECRET = "user_secret";
		public static final String PAYMENT = "payment";
		public static final String WEB_OUT = "web_out";
		public static final String EMPTY = "empty";
		public static final String PROMOTION = "promotion";
	}
	/**
	 * Each value is the exact key text, so changing one, spelling included, produces a different
	 * key from the one used before.
	 */
	public abstract class PREF_KEY {
		public static final String SERVER_ID = 				"server_id";
		public static final String FIRST_CALL = 			"first_call";
		public static final String TRACK_REQUEST = 			"track_request";
		public static final String LANGUAGE_ID = 			"language_id";
		public static final String BANNER_INFO = 			"banner_info";
		public static final String HELP_LINKS = 			"help_link";
		public static final String BUBBLE_CLICKABLE = 	   	"bubble_clickabke";
		public static final String INSTALL_USER_SOURCE = 	"install_user_source";
		public static final String INSTALL_UTM_SOURCE = 	"install_utm_source";
		public static final String CACHE_UTM_SOURCE = 		"cache_utm_source";
		public static final String INSTALL_CAMPAIGN = 		"install_campaign";
		public static final String FACEBOOK_APP_ID = 		"facebook_app_id";
		public static final String UPDATE_CHANNEL = 		"update_channel";
		public static final String GOOGLE_PROJECT_ID =		"google_project_id";
		public static final String GCM_ID =					"gcm_id";
	}
	public abstract class HELP_TYPE{
		public static final int MYID = 15;
	}
	public abstract class READ_MESSAGE{
		public static final int UNREAD = 0;
		public static final int READ = 1;
	}
	/**
	 * YES and NO are 1 and 0, the reverse of Result's OK = 0 and FAIL = 1, so the two sets of
	 * codes must not be mixed.
	 */
	public abstract class UPDATE_SECRECT_QA{
		public static final int YES = 1;
		public static final int NO = 0;
		public static final String CHECK = "UPDATE_SECRECT_QA_CHECK";
	}
	public abstract class CHARGE_TYPE{
		public static final String WALLET = "wallet";
		public static final String GAME_COIN = "game_coin";
		public static final String GAME_PACKAGE = "game_package";
	}
	/**
	 * Event codes run from 1 to 16 without gaps or repeats, so a new event takes 17 to stay
	 * unique.
	 */
	public abstract class EVENT{
		public static final int EVENT_ACCOUNT = 1;
		public static final int EVENT_NEWS = 2;
		public static final int EVENT_SETTINGS = 3;
		public static final int EVENT_COIN = 4;
		public static final int EVENT_PROMOTION = 5;
		public static final int EVENT_MAIL_BOX = 6;
		public static final int EVENT_UNREAD_MESSAGE = 7;
		public static final int EVENT_INFORMATION = 8;
		public static final int READ_MESSAGE = 9;
		public static final int EVENT_RESET_MAIL_BOX = 10;
		public static final int EVENT_REFRESH_MAIL_BOX = 11;
		public static final int EVENT_ACTIVE_ACCOUNT = 12;
		public static final int EVENT_UPDATE_SECRET_QUESTION = 13;
		public static final int EVENT_UPDATE_USER_INFO = 14;
		public static final int EVENT_OPEN_MAIL_NOTIFICATION = 15;
		public static final int EVENT_OPEN_PROMOTION_NOTIFICATION = 16;
	}
	public abstract class LANG_ID{
		public static final String MY = "my_MM";
		public static final String ENG = "en";
	}
	/**
	 * The three states are 0 for not yet, 1 for open and -1 for closed, so a sign test separates
	 * open (> 0) from closed (< 0).
	 */
	public abstract class PROMOTION_STATUS{
		public static final int NOT_YET = 0;
		public static final int OPEN = 1;
		public static final int CLOSED = -1;
	}
	/**
	 * Two families share this holder: positive codes 3000 and 3001, and negative codes from -1503
	 * to -1506 and from -2000 to -2017, with the payment range filled without gaps.
	 */
	public abstract class BACKEND_ERROR_CODE {
    	public static final int INTERNAL_ERROR = 3000;
		public static final int NETWORK_ERROR = 3001;
    	
		public static final int API_CODE_TOKEN_INVALID = -1504; 
		public static final int API_CODE_DO_NOT_HAVE_TOKEN = -1505; 
    	public static final int FAIL_CHECK_LOGIN = -1503;
    	
    	public static final int API_CODE_LOGGED_OTHER_DEVICE = -1506;
    	
    	public static final int API_CODE_PAYMENT_FAIL = -2000;
        public static final int API_CODE_PAYMENT_CHECK_CARD_FAIL =-2001;
        public static final int API_CODE_PAYMENT_CHECK_CARD_ALREADY_USED = -2002;
        public static final int API_CODE_PAYMENT_TOP_UP_CARD_FAIL = -2003;
        public static final int API_CODE_PAYMENT_INVALID_PACKAGE = -2004;
        public static final int API_CODE_PAYMENT_NOT_ENOUGH_MONEY = -2005;
        public static final int API_CODE_PAYMENT_NOT_ENOUGH_COIN_IN_WALLET = -2006;
        public static final int API_CODE_PAYMENT_DUPLICATE_CARD = -2007;
        public static final int API_CODE_PAYMENT_CHARGE_CARD_FAIL = -2008;
        public static final int API_CODE_PAYMENT_CAN_NOT_DECREASE_WALLET = -2009;
        public static final int API_CODE_PAYMENT_TRANSACTION_FAIL = -2010;
        public static final int API_CODE_PAYMENT_CAN_NOT_INCREASE_WALLET = -2011;
        public static final int API_CODE_PAYMENT_ACCOUNT_NOT_EXIST = -2012;
        public static final int API_CODE_PAYMENT_CONVERT_GAME_COIN_FAIL = -2013;
        public static final int API_CODE_PAYMENT_HISTORY_FAIL = -2014;
        public static final int API_CODE_PAYMENT_PROVIDER_FAIL = -2015;
        public static final int API_CODE_PAYMENT_REQUIRE_SERVER_ID = -2016;
        public static final int API_CODE_PAYMENT_PAYMENT_TYPE_NOT_SUPPORT = -2017;
    }
	public static final String ERROR_NETWORK = "ERROR_NETWORK";
	public static final String EMPTY = "";
	/**
	 * This is a String, while CURRENT_UTM_SOURCE.UNKNOWN with the same simple name is the int -1,
	 * so a qualified reference is needed to pick the right one.
	 */
	public static final String UNKNOWN = "unknown";  
	public abstract class PAYMENT_TYPE {
		public static final int GAME = 0;
		public static final int WALLET = 1;
	}
	/**
	 * UNKNOWN is -1 rather than 0, so an int field left at its default of 0 matches none of these
	 * codes.
	 */
	public abstract class CURRENT_UTM_SOURCE{
		public static final int UNKNOWN = -1;
		public static final int GOOGLE_PLAY = 1111;
		public static final int DEEP_LINK = 2222;
		public static final int TRACK_LOG = 3333;
		public static final int FACEBOOK_DEFERER = 4444;
	}
	/**
	 * Unlike the other members, this is neither final nor a compile-time constant: it is a shared
	 * mutable static read at run time, so any reassignment is seen by every reader.
	 */
	public static String FIX_CHANNEL = "";
	
}
