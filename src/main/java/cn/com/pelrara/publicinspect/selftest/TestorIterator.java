/*
 * Cursor protocol for walking tests: first, then currentItem and next until isDone.
 */
package cn.com.pelrara.publicinspect.selftest;

/**
 * 检测项迭代器
 */
public interface TestorIterator
{
    void first();

    void next();

    boolean isDone();

    Testor currentItem();
}
