/*
 * Pairs a string with an integer priority. Sorting orders by priority alone, while equality and
 * hashing use only the string. So two beans with the same text but priorities 1 and 2 count as one
 * in a hash set, yet a sorted list places the priority 1 bean first.
 */
package com.app.funsnap.bean;

public class StringBean implements Comparable<StringBean>{
    private String mString;
    private int priority;
    public StringBean(String string,int priority){
        this.mString = string;
        this.priority = priority;
    }
    public String getString(){
        return mString;
    }
    public int getPriority(){
        return priority;
    }
    @Override
    public int compareTo(StringBean another) {
        if(this.priority < another.getPriority()) {
            return -1;
        } else if(this.priority > another.getPriority()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int hashCode() {
        return mString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj instanceof StringBean) {
            StringBean tmp = (StringBean) obj;
            return this.mString.equals(tmp.mString);
        } else {
            return false;
        }
    }
}
