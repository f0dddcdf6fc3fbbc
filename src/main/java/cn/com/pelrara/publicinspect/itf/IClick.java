/*
 * Callback contract with a single no-argument, no-result method.
 */
package cn.com.pelrara.publicinspect.itf;

public interface IClick {
    void click();
}
