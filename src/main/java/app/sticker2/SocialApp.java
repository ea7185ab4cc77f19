/*
 * Lists social and messaging apps, each bound to its Android package name, which getPackageName
 * returns for looking up or targeting the installed app.
 */
package app.sticker2;

public enum SocialApp {
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp"),
    TELEGRAM("org.telegram.messenger"),
    LINE("jp.naver.line.android"),
    WECHAT("com.tencent.mm"),
    INSTAGRAM("com.instagram.android"),
    SNAPCHAT("com.snapchat.android"),
    TUMBLR("com.tumblr"),
    PINTEREST("com.pinterest"),
    REDDIT("com.reddit.frontpage"),
    YOUTUBE("com.google.android.youtube"),
    GMAIL("com.google.android.gm");


    private final String packageName;

    SocialApp(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }
}
