/*
 * Holds an inclusive left-right range with a sil value; size gives its length, never below 0.
 */
package com.galbevia.eznlp.postproc;

class Boundary {
    public int left;
    public int right;
    public int sil;
    
    public int size() { return Math.max(0, 1+right-left); }
    @Override
    public String toString() {
        return "{ \"sil\": "+sil+", \"left\": "+left+", \"right\": "+right+"}";
    }
    
    Boundary(int left, int right, int sil) {
        this.left = left;
        this.right = right;
        this.sil = sil;
    }
}
