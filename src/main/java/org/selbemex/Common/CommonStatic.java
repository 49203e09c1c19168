/*
 * Declares public string constants for use elsewhere; each value is fixed at compile time and the
 * class keeps no instance state.
 */
package org.selbemex.Common;

import java.io.Serializable;

public class CommonStatic  implements Serializable{

  

    private static final long serialVersionUID = 1L;
    
    
    public static final String GETUSER="getuser";
    public static final String BAOMING="baoming";
    public static final String SAOMA="saoma";
    public static final String GUANGBO="GUANGBO";
    public static final String UPDATEUSERINFO="updateuserinfo";
   
    

   

}
