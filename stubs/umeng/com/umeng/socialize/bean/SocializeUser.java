/*
 * Stand-in for the share and third-party sign-in SDK, which no registry serves here.
 * Only the members that the app calls; no platform can be reached from here.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {
	/** The signed-in platform accounts. */
	public List<Object> mAccounts = new ArrayList<Object>();
}
