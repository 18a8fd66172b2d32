/*
 * Wraps a Chain so that two chains count as the same hint when they list equal candidates in the
 * same order and every matching pair of candidates has equal related eliminations. hashCode XORs
 * the hashes of all related eliminations of all candidates.
 */
package com.a.a.bk;

import com.soltevik.app.step.Elimination;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

// 链提示项的标识: 比较链的候选数及各候选数的相关候选.
public final class ChainIdentity implements Serializable {
    private final Chain chain;

    private static final long serialVersionUID = 2440301754495247421L;

    public ChainIdentity(Chain chain) {
        this.chain = chain;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;

        if (obj instanceof ChainIdentity) {
            // The candidates are copied into ArrayLists so the comparison goes by element and
            // order, whatever collection getCandidates returns.
            Collection<Elimination> col1 = (new ArrayList<Elimination>(chain.getCandidates()));
            Collection<Elimination> col2 = (new ArrayList<Elimination>(((ChainIdentity) obj).chain.getCandidates()));

            equal = col1.equals(col2);
            if (equal) {
                // The lists were just found equal, so they have the same length and the two
                // iterators advance in step.
                for (Iterator<Elimination> it1 = col1.iterator(), it2 = col2.iterator(); it1.hasNext() && it2.hasNext(); ) {
                    Elimination e1 = it1.next();
                    Elimination e2 = it2.next();

                    // 判断相关候选是否相等, 如果不相等, 返回false.
                    if (!Chain.getRelatedEliminations(e1).equals(Chain.getRelatedEliminations(e2))) {
                        return false;
                    }
                }
            }
        }

        return equal;
    }

    @Override
    public final int hashCode() {
        int rc = 0;
        for (Iterator<Elimination> it = chain.getCandidates().iterator(); it.hasNext(); ) {
            Elimination e = it.next();
            // 计算相关候选的数组的异或值.
            for (Iterator<Elimination> it2 = Chain.getRelatedEliminations(e).iterator(); it2.hasNext(); ) {
                // XOR ignores order, so the same related eliminations in any order give the same
                // hash; a chain with no candidates hashes to 0.
                rc ^= it2.next().hashCode();
            }
        }

        return rc;
    }
}
