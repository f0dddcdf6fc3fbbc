package cn.com.pelrara.publicinspect.util;

import cn.com.pelrara.publicinspect.util.comparator.ListStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
* 
*         快速排序
* @param <T>
*/
public class QuickSorter<T> {
	/**
	 * Must be set before sorting. The no-arg constructor leaves it null.
	 */
	private Comparator<T> comparator;

	public QuickSorter() {
	}

	public QuickSorter(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	private void swap(List<T> l, int i, int j){
		T t = l.get(i);
		l.set(i, l.get(j));
		l.set(j, t);
	}

	/**
	 * Sorts the inclusive range i..j in place, and does nothing unless j > i. With asc true,
	 * elements the comparator ranks higher end up first.
	 */
	public void sort(List<T> l, int i, int j, boolean asc) {
		if(j>i){
			// For a two-element range, a needed swap is done directly. Otherwise control falls
			// through to quickSort, which leaves the pair as it is.
			if(j == i+1){
				if(true == asc){
					if (comparator.compare(l.get(i),l.get(j)) < 0) {// Two should be exchanged
						swap(l,i,j);
						return;
					}
				}else{
					if (comparator.compare(l.get(i),l.get(j)) > 0) {// Two should be exchanged
						swap(l,i,j);
						return;
					}
				}
			}

			quickSort(l, i, j, asc);
		}
	}

	/**
	 * The pivot value moves with every swap and always sits at low or high. When they meet it is
	 * at its final index, which is returned.
	 */
	private int partition(List<T> l, int low, int high, boolean asc) {
		T pivot = l.get(low);

		while (low < high) {
			if(true == asc){
				while (low < high
						&& comparator.compare(l.get(high),pivot)<=0)// When less than or equal with the pivot,--high
					--high;// <
			}else{
				while (low < high
						&& comparator.compare(l.get(high),pivot)>=0)// When greater than or equal with the pivot,--high
					--high;// >
			}

			if (low != high) {
				swap(l,low,high);
				++low;// Ensure that the high position of not less than full stop
			}

			if(true == asc){
				while (low < high
						&& comparator.compare(l.get(low), pivot)>=0)// When greater than or equal with the pivot,++low
					++low;// >=
			}else{
				while (low < high
						&& comparator.compare(l.get(low), pivot)<=0)// When less than or equal with the pivot,++low
					++low;// <=
			}

			if (low != high) {
				swap(l,low,high);
				--high;// Ensure that the low position of not greater than full stop
			}
		}

		return low;// Return the original pivot position
	}

	private void quickSort(List<T> l, int low, int high, boolean asc) {
		if (low < high) {
			int pivot = partition(l, low, high, asc);// Separate
			quickSort(l, low, pivot - 1, asc);
			quickSort(l, pivot + 1, high, asc);
		}
	}
	

	
	public Comparator<T> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	public static void main(String[] args) {
		List l = new ArrayList();

		ListStringComparator comparator = new ListStringComparator(3);

		QuickSorter sorter = new QuickSorter(comparator);

		sorter.sort(l, 0, l.size() - 1, true);

	}
}
