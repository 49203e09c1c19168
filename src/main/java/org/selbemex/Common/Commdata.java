/*
 * Holds one Userinfo for the app process: setUser stores it and getUser_2 returns it, null until
 * set.
 */
package org.selbemex.Common;

import android.app.Application;

import org.selbemex.bean.Userinfo;

public class Commdata extends Application {
	
	// 加载user
	private Userinfo user; 
	public Userinfo getUser_2() {
		return user;
	}
	public void setUser(Userinfo user) {
		this.user = user;
	}
	@Override  
    public void onCreate() {
		
        super.onCreate();
    }

}
