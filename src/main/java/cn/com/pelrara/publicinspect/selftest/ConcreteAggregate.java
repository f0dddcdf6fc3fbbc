package cn.com.pelrara.publicinspect.selftest;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测项集合: the tests in the order they were added.
 */
public class ConcreteAggregate
{
    private List<Testor> testors = new ArrayList<Testor>();

    public void set(Testor testor)
    {
        testors.add(testor);
    }

    public Testor get(int index)
    {
        return testors.get(index);
    }

    public int count()
    {
        return testors.size();
    }
}
