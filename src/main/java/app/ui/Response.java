/*
 * Public mutable data holder; summary, author and avatarUrl start as empty strings, the other
 * strings as null.
 */
package app.ui;

public final class Response {
    public String title;
    public String summary = "";
    public int articleId;
    public String url;
    public String author = "";
    public String avatarUrl = "";
    public String remark;
    public String code;
    public String message;
}
