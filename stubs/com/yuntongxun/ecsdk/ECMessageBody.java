// Stand-in for Yuntongxun ECSDK's ECMessageBody: the content of an IM message.
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
