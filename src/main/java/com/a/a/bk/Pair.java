/*
 * Immutable holder for two values, either of which may be null, with value-based equality and
 * hashing.
 */
package com.a.a.bk;

// 要将两个相关元素保存成一个元素, 可使用Pair类.
public final class Pair<T1, T2> {
    //用两个对象: First & Second组成.
    private final T1 first;
    private final T2 second;

	public Pair(T1 first, T2 second) {
		this.first = first;
		this.second = second;
	}

    public final T1 getFirst() {
		return first;
	}

    public final T2 getSecond() {
		return second;
	}

    private static boolean objectsEqual(Object o1, Object o2) {
		// Two nulls count as equal; a null never equals a non-null.
		return o1 == null ? o2 == null : o1.equals(o2);
	}

    @Override
    public final boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof Pair) {
            Pair<?, ?> that = (Pair<?, ?>) o;
            equals = objectsEqual(this.first, that.first) && objectsEqual(this.second, that.second);
        }

        return equals;
    }

    @Override
    public final int hashCode() {
        int hashCode = 0;

        if (null != this.first) {
            hashCode = this.first.hashCode();
        }
        if (null != this.second) {
            // XOR makes swapped pairs hash alike, and two equal values hash to 0; a null half adds
            // nothing.
            hashCode ^= this.second.hashCode();
        }

        return hashCode;
    }
}
