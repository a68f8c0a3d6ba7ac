/*
 * Plain data holder for one comment: the constructor copies its arguments into public fields,
 * storing user_name as auther and position as itemId.
 */
package ir.ixvavo.balochonline.Item;

public class ObjectComment {
    public String link_user_profile;
    public String text_comment;
    public String auther;
public String id_comment;
    public String state;
 public int itemId;
    /**
     * Argument order differs from field order: id_comment comes second and user_name third.
     */
    public ObjectComment(int position, String id_comment , String user_name, String text_comment, String link_user_profile, String state) {
        this.itemId = position;
        this.auther = user_name;
        this.text_comment = text_comment;
        this.link_user_profile = link_user_profile;
        this.state = state;
this.id_comment = id_comment;
    }
}
