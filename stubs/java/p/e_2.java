// Stand-in for the XG push SDK's notification clicked result holder (obfuscated name p.e_2), written from the app's
// caller MessageReceiver.d: carries the notification's title and content (content read by a()).
package p;

public class e_2 {

    private final String title;
    private final String content;

    public e_2(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /** The notification content. */
    public String a() {
        return content;
    }

    @Override
    public String toString() {
        return "ClickedResult [title=" + title + ", content=" + content + "]";
    }
}
