/* Stand-in for the cloud backend's social sign-in SDK (com.avos.sns): the platforms. */
package com.avos.sns;

public enum SNSType {
    AVOSCloudSNSSinaWeibo
}
