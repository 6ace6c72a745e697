/*
 * Public mutable holder of a user's profile fields; signature starts with a fixed default, and the
 * private gameName is read only by toString.
 */
package app.ui;

public final class UserProfile {
    public String openId = null;
    public String nickname = null;
    public String name = "";
    public String province = "";
    public String city = "";
    public String signature = "开心";
    public String profilePictureUrl;
    private String gameName = "";
    public int rank;
    public int score;
    public String gameFeint = "";
    public String intro = "";
    public String description = "";

    public UserProfile() {
    }

    /**
     * Builds a one-line debug string; achieve is always 0 and online always false, and openId,
     * nickname, intro and description are left out.
     */
    public String toString() {
        return new StringBuffer("User name ").append(name).append(" province ").append(province).append("  city ").append(city).append(" profilePictureUrl  ").append(profilePictureUrl).append(" sig ").append(signature).append(" gameName ").append(gameName).append(" achieve ").append(0).append(" score ").append(score).append(" rank ").append(rank).append(" online ").append(false).append("  gameFeint ").append(gameFeint).toString();
    }
}
