/*
 * Plain holder for one word: spelling, translation, numeric fields, two flags.
 */
package co.midatix.brilliant.Models;

public class WordModel {
    public int id, star, lernWr, level, topic;
    public String spelling, translation;
    public boolean skipped, enabled;
}
