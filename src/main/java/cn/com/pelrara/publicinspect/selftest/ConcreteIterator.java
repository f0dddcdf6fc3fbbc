/*
 * Index cursor over a ConcreteAggregate: first resets it to 0, next advances it, and isDone turns
 * true once it reaches the aggregate's count, read afresh on each call.
 */
package cn.com.pelrara.publicinspect.selftest;

/**
 * Walks a ConcreteAggregate in insertion order.
 */
public class ConcreteIterator implements TestorIterator
{
    private ConcreteAggregate aggregate;
    private int current = 0;

    public ConcreteIterator(ConcreteAggregate aggregate)
    {
        this.aggregate = aggregate;
    }

    @Override
    public void first()
    {
        current = 0;
    }

    @Override
    public void next()
    {
        current++;
    }

    @Override
    public boolean isDone()
    {
        return current >= aggregate.count();
    }

    @Override
    public Testor currentItem()
    {
        // Valid only while isDone is false; past the end, the list lookup throws.
        return aggregate.get(current);
    }
}
