// Stand-in for the XG push SDK's notification shown result holder (obfuscated name p.h_2), written from the app's
// caller MessageReceiver.e: carries the notification's title and content (content read by a()).
package p;

public class h_2 {

    private final String title;
    private final String content;

    public h_2(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /** The notification content. */
    public String a() {
        return content;
    }

    @Override
    public String toString() {
        return "ShownResult [title=" + title + ", content=" + content + "]";
    }
}
