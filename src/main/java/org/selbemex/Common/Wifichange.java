/*
 * Receives connectivity broadcasts and keeps the last network kind in the state field. The first
 * broadcast only marks state as started; later ones read the Wi-Fi and mobile states from
 * ConnectivityManager and classify them as mobile only, no network, or Wi-Fi. On each change of
 * kind, Stringcommon.upvideos is reloaded from DBOService.getData("2"), and a change to Wi-Fi also
 * shows a toast. State lives in the receiver instance, so it lasts only as long as that instance
 * does.
 */
package org.selbemex.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.util.Log;
import android.widget.Toast;

/** 
 * 功能:网络状态改变广播接收处理类  
 */  
public class Wifichange extends BroadcastReceiver {  
  
	/**
	 * Empty until the first broadcast, then "wifi", then one of MOBIE, NOCON or WIFI; "wifi"
	 * matches none of these, so the first real classification always counts as a change.
	 */
	public String state="";
	public  String MOBIE="1";
	public  String NOCON="2";
	public  String WIFI="3";
   @Override  
   public void onReceive(Context context, Intent intent) {  
 	 
	 State wifi = null;
	 State mobile = null;
    
     if ("".equals(state)) {  
    	 // 首次接收只记录初始状态
    	 state="wifi";
     } else {
              ConnectivityManager connectMgr = (ConnectivityManager) context  
                       .getSystemService(Context.CONNECTIVITY_SERVICE);  
              // Each type is read only when the device reports it; with no mobile network info,
              // mobile stays null and only the Wi-Fi branch can match.
              if (connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            	  wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) .getState();
              }
              if (connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            	  mobile = connectMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE).getState();
              }
                
              if(wifi!=null&&mobile!=null&&State.CONNECTED != wifi && State.CONNECTED == mobile){
            	  Log.d("message","手机切为手机网络连接");
            	  if(!MOBIE.equals(state)){
                      state=MOBIE;
                      Stringcommon.upvideos= DBOService.getData("2");
                      
                  }
              }else if(wifi!=null&&mobile!=null&&State.CONNECTED != wifi && State.CONNECTED != mobile){
            	  Log.d("message","手机无网络");
            	  // This toast shows on every no-network broadcast, not just on a change.
            	  Toast.makeText(context, "手机无网络", Toast.LENGTH_SHORT).show();
            	  if(!NOCON.equals(state)){
                      state=NOCON;
                      Stringcommon.upvideos= DBOService.getData("2");
                     
                  }
              }else if(wifi!=null&&State.CONNECTED == wifi){
            	 
            	  if(!WIFI.equals(state)){
                	  state=WIFI;
                	  Stringcommon.upvideos= DBOService.getData("2");
                      Toast.makeText(context, "网络已经切换为WIFI", Toast.LENGTH_SHORT).show();
                    
                  }
            	  Log.d("message","wifi");
            	  
            	  
              }
                
              
           
          
     }
   }  
  
}
