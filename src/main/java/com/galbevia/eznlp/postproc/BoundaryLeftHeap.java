/*
 * A priority queue of boundaries in which the one with the smallest left value comes out first.
 */
package com.galbevia.eznlp.postproc;

import java.util.Comparator;
import java.util.PriorityQueue;

class BoundaryLeftHeap extends PriorityQueue<Boundary> {
    
    private static Comparator<Boundary> cmp = new Comparator<Boundary>() {
        @Override
        public int compare(Boundary s1, Boundary s2) {
            return s1.left - s2.left;
        }
    };
    
    BoundaryLeftHeap() {
        super(cmp);
    }
}
