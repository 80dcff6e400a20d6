/*
 * Key strings for profile information: a profile id, a version, cloud account details (user id,
 * username, password), three URLs and a profiles entry. Only constants, no state or methods.
 */
package com.belnonex.pfu.mobile.device;

class SET_PROFILE_INFO
{
	public static final String	PUT_PROF_INFO_KEY_PROF_ID = "prof_id"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_VERSION = "version"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_SCLOUD_INFO = "scloud_info"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_USER_ID = "user_id"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_USERNAME = "username"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_PASSWORD = "password"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_NOTIFY_URL = "notify_url"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_API_URL = "api_url"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_AUTH_URL = "auth_url"; //$NON-NLS-1$
	public static final String	PUT_PROF_INFO_KEY_PROFILES = "profiles"; //$NON-NLS-1$


}
