/*
 * Stand-in for KJFrameForAndroid's FileRequest (obfuscated e_2): downloads a URL into a file,
 * reporting onLoading(total, written) as it goes and onLoading(n, n) when the file is complete.
 */
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.IOException;

public class e_2 extends Request {

    private final String filePath;

    public e_2(String filePath, String url, HttpCallBack callback) {
        super(0, url, null, callback);
        this.filePath = filePath;
        G(false);
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    protected NetworkResponse performRequest(Delivery delivery) throws IOException {
        return config.network.perform(this, new File(filePath), delivery);
    }
}
