/*
 * Plain holder for a topic: id, order, two names, two flags.
 */
package co.midatix.brilliant.Models;

public class TopicModel {
    public int id;
    public int order;
    public String localizedName;
    public String originalName;
    public boolean enabled;
    public boolean selected;
}
