/*
 * Supplies a fixed context path string through one static method.
 */
package id.co.zenlabex.btn.rekon.temp;

public class ContextPathFactory
{
    //-------------------------------------
    //	PUBLICS
    //-------------------------------------
	
    public static String getContextPath()
    {
        return "test" ;
    }	
}
