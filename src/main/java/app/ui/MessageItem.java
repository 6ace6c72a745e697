package app.ui;

/**
 * One message: status 1 = read.
 */
public final class MessageItem {
    public String id;
    public int status;
    public String sender;
    public String time;
    public String content;
}
