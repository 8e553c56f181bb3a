// Stand-in for the AWS SDK's TransferState (see README): how a stand-in upload ended.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED,
    FAILED
}
