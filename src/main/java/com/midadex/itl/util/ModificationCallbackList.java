/*
 * Wraps a list so that every change made through it, its iterators included, is reported to a
 * ModificationCallback. Each mutator first calls the ForwardingList version, which reaches the
 * list returned by delegate(), and only then fires the callback, so a mutation that throws reports
 * nothing. Single adds, removes and replacements are reported per element, set reports a removal
 * and then an addition, and clear reports one elementsCleared instead of a removal per element.
 */
package com.midadex.itl.util;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ForwardingListIterator;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A list that triggers callbacks when elements are added or removed, including via the iterator.
 * The implementation is not necessarily optimized.
 *
 * @param <T> element type
 */
public class ModificationCallbackList<T> extends ForwardingList<T>
{
    /**
     * Changes made directly to this list object, bypassing the wrapper, trigger no callbacks.
     */
    private final List<T> mDelegate;
    private final ModificationCallback<T> mCallback;

    public static <T> ModificationCallbackList<T> create( List<T> delegate, ModificationCallback<T> callback )
    {
        return new ModificationCallbackList<T>(delegate, callback);
    }

    public ModificationCallbackList( List<T> delegate, ModificationCallback<T> callback )
    {
        mDelegate = delegate;
        mCallback = callback;
    }

    @Override
    public void add( int index, T element )
    {
        super.add(index, element);
        mCallback.elementAdded(element);
    }

    @Override
    public boolean addAll( int index, Collection<? extends T> elements ) {
        boolean ret = super.addAll(index, elements);
        // Every supplied element is reported, even when the delegate returns false.
        for(T element : elements)
        {
            mCallback.elementAdded(element);
        }
        return ret;
    }

    @Override
    protected List<T> delegate()
    {
        return mDelegate;
    }

    @Override
    public T remove( int index )
    {
        T element = super.remove(index);
        mCallback.elementRemoved(element);
        return element;
    }

    @Override
    public boolean add( T element )
    {
        boolean ret = super.add(element);
        // Reported only when the delegate accepted the element.
        if (ret) {
            mCallback.elementAdded(element);
        }
        return ret;
    }

    @Override
    public boolean addAll( Collection<? extends T> collection )
    {
        boolean isChanged = false;
        for (T element : collection) {
            // Routed through add(T) so that each accepted element gets its own callback.
            if (add(element))
            {
                isChanged = true;
            }
        }
        return isChanged;
    }

    @Override
    public boolean remove( Object object )
    {
        boolean ret = super.remove(object);
        if (ret) {
            // Safe due to generics contract.
            @SuppressWarnings({"unchecked"})
            T typeSafeObject = (T) object;
            // The callback receives the argument rather than the stored element, which equals it
            // but may be a different instance.
            mCallback.elementRemoved(typeSafeObject);
        }
        return ret;
    }

    /**
     * Less efficient than the delegate.
     */
    @Override
    public boolean removeAll( Collection<?> collection )
    {
        boolean isChanged = false;
        for (Object element : collection)
        {
            // Every occurrence is removed, each with its own callback.
            while (remove(element)) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Very inefficient.
     */
    @Override
    public boolean retainAll( Collection<?> collection )
    {
        // Snapshot of the distinct current elements minus those to keep; for example, [a, b, a, c]
        // retaining [b] leaves {a, c}, so both a's and c are removed with three callbacks, and
        // true is returned.
        Set<?> removed = Sets.newHashSet(this);
        removed.removeAll(collection);

        for (Object element : removed)
        {
            // Every occurrence is removed, each with its own callback.
            while (remove(element)) {
            }
        }

        return !removed.isEmpty();
    }

    @Override
    public void clear()
    {
        super.clear();
        // A single notification; the removed elements are not reported one by one.
        mCallback.elementsCleared();
    }

    @Override
    public T set( int index, T element )
    {
        T old = super.set(index, element);
        mCallback.elementRemoved(old);
        mCallback.elementAdded(element);
        return old;
    }

    @Override
    public ListIterator<T> listIterator()
    {
        // Wrapping the delegate's iterator makes iterator add, remove and set report to the
        // callback as well.
        return new IteratorImpl(mDelegate.listIterator());
    }

    @Override
    public ListIterator<T> listIterator( int index )
    {
        return new IteratorImpl(mDelegate.listIterator(index));
    }

    @Override
    public Iterator<T> iterator()
    {
        // Plain iteration uses the same wrapper, so Iterator.remove fires callbacks too.
        return listIterator();
    }

    private class IteratorImpl extends ForwardingListIterator<T>
    {
        private final ListIterator<T> mDelegateIter;

        //  Marks the position of the last element returned, or
        // -1 if no next/previous has been called, or remove has
        // been called after the last next/previous.
        private int mLastReturned = -1;

        public IteratorImpl(ListIterator<T> delegateIter)
        {
            this.mDelegateIter = delegateIter;
        }

        @Override
        public T next()
        {
            // The index is read before advancing; for example, with the cursor at 0, next returns
            // element 0 and records 0.
            int nextIndex = nextIndex();
            T element = super.next();
            mLastReturned = nextIndex;
            return element;
        }

        @Override
        public T previous()
        {
            int previousIndex = previousIndex();
            T element = super.previous();
            mLastReturned = previousIndex;
            return element;
        }

        @Override
        protected ListIterator<T> delegate()
        {
            return mDelegateIter;
        }

        @Override
        public void add(T o)
        {
            super.add(o);
            mCallback.elementAdded(o);
        }

        @Override
        public void remove()
        {
            if (mLastReturned == -1)
            {
                throw new IllegalStateException();
            }
            // Fetched before removal, because afterwards this index would name the following
            // element.
            T removed = get(mLastReturned);
            super.remove();
            // Reset so that a second remove without another next or previous throws.
            mLastReturned = -1;
            mCallback.elementRemoved(removed);
        }

        @Override
        public void set(T o)
        {
            if (mLastReturned == -1)
            {
                throw new IllegalStateException();
            }

            // mLastReturned is left unchanged, so set may be repeated for the same position.
            T removed = get(mLastReturned);
            super.set(o);
            mCallback.elementRemoved(removed);
            mCallback.elementAdded(o);
        }
    }

    /**
     * Receives each notification after the change has already been applied to the list.
     */
    public interface ModificationCallback<T>
    {
        void elementAdded(T element);
        void elementRemoved(T element);
        void elementsCleared();
    }
}
