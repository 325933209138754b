/* Stand-in for the cloud backend's social sign-in SDK (com.avos.sns): a signed-in account. */
package com.avos.sns;

public class SNSBase {
}
