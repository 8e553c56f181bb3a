// Stand-in for the AWS SDK's TransferUtility (see README): an upload stores the file as
// <bucket>/<key> under the folder that the system property s3.stub.dir names (default: s3 in the
// working folder), in place of S3.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferUtility {
    private int nextId = 1;

    public TransferUtility(AmazonS3Client s3, Context context) {
    }

    /**
     * Copies locally at once; the SDK uploads to S3 asynchronously.
     */
    public TransferObserver upload(String bucket, String key, File file) {
        File target = new File(new File(System.getProperty("s3.stub.dir", "s3"), bucket), key);
        try {
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new TransferObserver(nextId++, target.length(), null);
        } catch (IOException e) {
            return new TransferObserver(nextId++, 0, e);
        }
    }
}
