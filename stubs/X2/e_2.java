// Stand-in for HeyTap (OPPO) push's data message model, under the obfuscated name the app uses (X2.e_2).
package X2;

public class e_2 {
    public String content;

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}
