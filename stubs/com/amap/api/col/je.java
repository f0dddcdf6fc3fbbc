// Stand-in for an AMap SDK internal map component type (obfuscated name je) that MapComponents
// holds a field of; the served AMap jars do not hold it.
package com.amap.api.col;

public class je {
}
