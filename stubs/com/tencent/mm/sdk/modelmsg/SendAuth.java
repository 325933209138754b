/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the auth answer, only declared as a type. */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Resp {
    }
}
