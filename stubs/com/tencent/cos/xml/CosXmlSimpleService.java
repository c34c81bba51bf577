/*
 * Stand-in for Tencent COS's CosXmlSimpleService. The cloud is this machine: an object is stored
 * as a file under the stand-in server's file folder (system property standin.files, default
 * target/standin-files) and its URL is that file's address on the stand-in server
 * (http://standin.host:standin.port/files/<name>). Credentials are fetched from the provider
 * before each upload, as the SDK signs each request.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CosXmlSimpleService {

    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    /** Stores srcPath as the object bucket/cosPath; returns the object's URL. */
    public String putObject(String bucket, String cosPath, String srcPath) throws IOException {
        if (credentialProvider == null || credentialProvider.getCredentials() == null) {
            throw new IOException("no credentials");
        }
        File folder = new File(System.getProperty("standin.files", "target/standin-files"));
        folder.mkdirs();
        String name = (bucket == null || bucket.isEmpty() ? "" : bucket + "_") + new File(cosPath).getName();
        Files.copy(new File(srcPath).toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "http://" + System.getProperty("standin.host", "127.0.0.1") + ":"
                + Integer.getInteger("standin.port", 18080) + "/files/" + name;
    }
}
