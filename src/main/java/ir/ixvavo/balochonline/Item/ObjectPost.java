/*
 * Plain data holder for one post: the constructor copies ten arguments into public fields and
 * stores position as itemId; every other value, including like, is kept as a String.
 */
package ir.ixvavo.balochonline.Item;

public class ObjectPost {
    public String title_post;
    public String user_serial;
    public String post_id;
    public String image_post;
    public String text_post;
    public String user_name;
    public String user_image_profile;
    public String state;
    public String like;
 public int itemId;

    /**
     * Order matters because nine arguments are Strings: post_id, user_serial, user_name, profile
     * image, title, text, post image, state, like.
     */
    public ObjectPost(int position, String post_id , String user_serial, String user_name, String user_image_profile,String title_post, String text_post, String image_post, String state, String like) {
        this.itemId = position;
        this.post_id = post_id;
        this.user_serial = user_serial;
        this.user_name = user_name;
this.user_image_profile=user_image_profile;
        this.title_post = title_post;
          this.image_post = image_post;
        this.text_post = text_post;
        this.state = state;
        this.like = like;
    }
}
