/*
 * Named integer codes a server can report, grouped by hundreds; ServerConnection.parseLine stores
 * the number that follows a success or fail token as the event's error code, which can be checked
 * against these constants.
 */
package com.lanvilin.cluster;

public class ServerErrorCodes{
        /**
         * The 2xx codes include ERR_OK, so a value here need not mean failure.
         */
        public static final int ERR_OK = 200;
        public static final int ERR_PASSWD = 201;
        public static final int ERR_AUTHENTICATE = 202;
        public static final int ERR_NEW_VAL = 203;
        public static final int ERR_VIEW_CHANGE = 204;
	/**
	 * The 3xx codes are the ones whose names end in WARN.
	 */
	public static final int ERR_OVERWRITE_WARN = 301;
	public static final int ERR_CONNECT_WARN = 302;
	public static final int ERR_SERVICE_WARN = 303;
	/**
	 * From here on, every code is in the 4xx range and its name ends in ERR.
	 */
	public static final int ERR_NOT_SUPPORTED_ERR = 401;
	public static final int ERR_BAD_COMMAND_ERR = 402;	
	public static final int ERR_BAD_IP_ERR = 403;	
	public static final int ERR_NO_IP_ERR = 404;	
	public static final int ERR_WRITE_ERR = 405;	
	public static final int ERR_READ_ERR = 406;	
	public static final int ERR_SET_LENGTH_ERR = 407;
	public static final int ERR_CHOP_ERR = 408;
	public static final int ERR_LOG_ERR = 409;
	public static final int ERR_CONFIG_ERR = 410;
	public static final int ERR_NOT_FOUND_ERR = 411;
	public static final int ERR_TOO_MANY_ERR = 412;	
	public static final int ERR_UNKNOWN_USER_ERR = 413;
	public static final int ERR_SYSTEM_ERR = 414;
	public static final int ERR_CLUSTER_ERR = 415;
	public static final int ERR_AUTHENTICATION_ERR = 416;
  
}
