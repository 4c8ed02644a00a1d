/*
 * Plain mutable holder of integer counters and date strings; no behavior.
 */
package co.midatix.brilliant.Models;

public class LearnModel {
    public int id, day,lPass, rPass, sPass, wPass,   lastStatus, rs,ls,ss,ws;
    public int pCounter, word,right,wrong;
    public String lastDate, rd,ld,sd,wd;
}
