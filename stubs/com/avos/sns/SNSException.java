/* Stand-in for the cloud backend's social sign-in SDK (com.avos.sns): a failed sign-in. */
package com.avos.sns;

public class SNSException extends Exception {
}
