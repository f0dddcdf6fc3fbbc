package cn.com.pelrara.publicinspect.selftest;

import java.util.HashMap;

/**
 * 检测项：one self-test. doTest answers a map of result rows, among them "检测对象" (what was
 * checked) and "状态" (正常/异常), which SelfTestingActivity shows as a card.
 */
public abstract class Testor
{
    public abstract HashMap<String, String> doTest();
}
