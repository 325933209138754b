/* Stand-in for the cloud backend SDK (com.avos.avoscloud): relation type, only declared as a field type. */
package com.avos.avoscloud;

public class AVRelation<T extends AVObject> {
}
