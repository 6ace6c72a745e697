package app.ui;

/**
 * A rank level. parentId "-1" is the top level; id "0" is the overall ranking.
 */
public final class LevelInfo {
    public String id;
    public String parentId;
    public String name;
    public String detail;
}
