// Stand-in for the old Baidu search SDK's MKLine (not served): the bus/metro ride of a transit
// plan, with a one-line tip.
package com.baidu.mapapi.search;

public class MKLine {
	String tip;

	public String getTip() {
		return tip;
	}
}
