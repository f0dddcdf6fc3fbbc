// Stand-in for the AMap SDK's internal table annotation (obfuscated name hv) that
// UpdateItemFile and UpdateItemDownloadInfo carry; the served AMap jars do not hold it.
package com.amap.api.col;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface hv {
	/** table name */
	String a();
}
