/*
 * createNotifi has an empty body, so calling it does nothing.
 */
package ir.ixvavo.balochonline.control;

public class ControlCenterNotifi {



    public static void createNotifi(){

    }

}
