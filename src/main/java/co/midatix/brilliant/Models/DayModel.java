/*
 * Plain holder for one recorded day: id, finished flag, date text, three-int array.
 */
package co.midatix.brilliant.Models;

public class DayModel {
    public int id;
    public int finished;
    public String date;
    public int[] p = new int[3];
}
