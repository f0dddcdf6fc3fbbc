// Stand-in for the AMap SDK's internal column annotation (obfuscated name hw) that
// UpdateItemFile and UpdateItemDownloadInfo carry; the served AMap jars do not hold it.
package com.amap.api.col;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface hw {
	/** column name */
	String a();

	/** column type code */
	int b();
}
