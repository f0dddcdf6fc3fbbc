// Stand-in for the old Baidu search SDK's MKSuggestionResult (not served): named only in the
// listener's signature; the stand-in search never produces one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
