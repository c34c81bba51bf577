package pushmodel;

/**
 * A vendor push registration: the channel (2 Huawei, 3 Xiaomi, 5 Vivo, 6 Oppo) and its token.
 */
public class PushRegistration {

    private int channel;
    private String token;

    public PushRegistration(int channel, String token) {
        this.channel = channel;
        this.token = token;
    }

    public int getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PushRegistration{channel=" + channel + ", token=" + token + "}";
    }
}
