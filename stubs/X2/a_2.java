// Stand-in for HeyTap (OPPO) push's app message model, under the obfuscated name the app uses (X2.a_2).
package X2;

public class a_2 {
    public String content;

    @Override
    public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
